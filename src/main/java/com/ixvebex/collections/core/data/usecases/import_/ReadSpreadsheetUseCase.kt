/*
 * Reads a spreadsheet's headers and total row count from a Uri on the IO dispatcher and returns
 * them as SpreadsheetMetadata. SpreadsheetReaderFactory chooses the reader, and a failure from it
 * is passed on as Result.Error. Any exception thrown while reading is caught and also returned as
 * Result.Error.
 */
package com.ixvebex.collections.core.data.usecases.import_

import android.content.Context
import android.net.Uri
import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.import_.model.SpreadsheetMetadata
import com.ixvebex.collections.core.import_.reader.SpreadsheetReaderFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Use Case for reading spreadsheet files.
 */
class ReadSpreadsheetUseCase(private val context: Context) {

    suspend operator fun invoke(uri: Uri): Result<SpreadsheetMetadata> {
        return try {
            withContext(Dispatchers.IO) {
                // Create appropriate reader
                val readerResult = SpreadsheetReaderFactory.create(uri, context)

                // An Error from the factory is rewrapped into a new Result.Error holding the same
                // exception.
                when (readerResult) {
                    is Result.Error -> {
                        readerResult.exception.printStackTrace()
                        Result.Error(readerResult.exception)
                    }

                    is Result.Success -> {
                        val reader = readerResult.data
                        // The reader is closed in finally whether reading succeeds or throws; a
                        // thrown exception then reaches the outer catch.
                        try {
                            // The file name falls back to "Unknown" when the Uri has no last path
                            // segment.
                            val metadata = SpreadsheetMetadata(
                                fileName = uri.lastPathSegment ?: "Unknown",
                                headers = reader.readHeaders(),
                                totalRows = reader.getTotalRowCount().toInt()
                            )
                            Result.Success(metadata)
                        } finally {
                            reader.close()
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Result.Error(e)
        }
    }
}
