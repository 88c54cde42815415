/*
 * Runs an export described by ExportConfig on the IO dispatcher, passes onProgress straight to the
 * executor, and wraps the returned ExportResult in Result.Success.
 */
package com.ixvebex.collections.core.data.usecases.export

import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.export.ExportConfig
import com.ixvebex.collections.core.export.ExportExecutor
import com.ixvebex.collections.core.export.ExportProgress
import com.ixvebex.collections.core.export.ExportResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ExportCollectionUseCase(
    private val executor: ExportExecutor
) {
    suspend operator fun invoke(
        config: ExportConfig,
        onProgress: (ExportProgress) -> Unit
    ): Result<ExportResult> {
        return try {
            withContext(Dispatchers.IO) {
                val result = executor.execute(config, onProgress)
                Result.Success(result)
            }
        } catch (e: Exception) {
            // Failures are printed and then returned as Result.Error instead of being rethrown to
            // the caller.
            e.printStackTrace()
            Result.Error(e)
        }
    }
}
