/*
 * Builds an ErrorReport from an ImportResult and returns it as a Result, turning any Exception
 * thrown while building it into Result.Error.
 */
package com.ixvebex.collections.core.data.usecases.import_

import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.import_.executor.ImportResult
import com.ixvebex.collections.core.import_.report.ErrorReport
import com.ixvebex.collections.core.import_.report.ErrorReportGenerator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Use case for generating error report from import results.
 * Wraps ErrorReportGenerator in a coroutine for suspend function usage.
 */
class GenerateErrorReportUseCase {
    suspend operator fun invoke(
        importResult: ImportResult,
        collectionName: String
    ): Result<ErrorReport> {
        return try {
            // Generation runs on the IO dispatcher, so callers may invoke this from the main
            // thread; a new ErrorReportGenerator is created on every call.
            withContext(Dispatchers.IO) {
                val report = ErrorReportGenerator().generateReport(
                    importResult = importResult,
                    collectionName = collectionName
                )
                Result.Success(report)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Result.Error(e)
        }
    }
}
