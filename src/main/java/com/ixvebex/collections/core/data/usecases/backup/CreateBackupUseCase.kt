/*
 * Exports the given collection ids on the IO dispatcher and wraps the outcome in a Result, turning
 * any thrown Exception into Result.Error.
 */
package com.ixvebex.collections.core.data.usecases.backup

import com.ixvebex.collections.core.backup.BackupExporter
import com.ixvebex.collections.core.backup.BackupResult
import com.ixvebex.collections.core.common.Result
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CreateBackupUseCase(private val backupExporter: BackupExporter) {

    /**
     * The exporter's return value is passed through unchanged inside Result.Success.
     */
    suspend operator fun invoke(collectionIds: List<String>): Result<BackupResult> {
        return try {
            withContext(Dispatchers.IO) {
                val result = backupExporter.exportBackup(collectionIds)
                Result.Success(result)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Result.Error(e)
        }
    }
}
