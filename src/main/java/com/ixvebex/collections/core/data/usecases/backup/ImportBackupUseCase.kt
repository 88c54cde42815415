/*
 * Imports the chosen collections from a backup Uri, then schedules image uploads, reporting a
 * failure in either step as Result.Error.
 */
package com.ixvebex.collections.core.data.usecases.backup

import android.net.Uri
import com.ixvebex.collections.core.backup.BackupImporter
import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.data.usecases.image.ScheduleImageUploadUseCase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ImportBackupUseCase(
    private val backupImporter: BackupImporter,
    private val scheduleImageUploadUseCase: ScheduleImageUploadUseCase,
) {

    suspend operator fun invoke(
        sourceUri: Uri,
        collectionIds: List<String>,
    ): Result<Unit> {
        return try {
            // Only the import runs on the IO dispatcher. The scheduling call that follows runs in
            // the caller's context.
            withContext(Dispatchers.IO) {
                backupImporter.importBackup(sourceUri, collectionIds)
            }

            // Schedule image uploads after the import
            scheduleImageUploadUseCase.invoke()

            // Success is returned only after both the import and the upload scheduling finish
            // without throwing.
            Result.Success(Unit)
        } catch (e: Exception) {
            e.printStackTrace()
            Result.Error(e)
        }
    }
}
