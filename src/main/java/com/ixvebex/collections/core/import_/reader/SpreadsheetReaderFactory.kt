/*
 * Picks a spreadsheet reader for a URI by its file extension and returns either the reader or an
 * error wrapped in Result. create asks getFileExtension for the lowercased extension, maps "xlsx"
 * and "xls" to an ExcelSpreadsheetReader, and reports any other extension, including an empty one,
 * as an unsupported format.
 */
package com.ixvebex.collections.core.import_.reader

import android.content.Context
import android.net.Uri

import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.import_.exception.ReaderException

object SpreadsheetReaderFactory {

    /**
     * Toma URI y Context, infiere la extensión del archivo, y devuelve Result<SpreadsheetReader>
     */
    suspend fun create(uri: Uri, context: Context): Result<SpreadsheetReader> {
        return try {
            // Infiere la extensión del archivo desde el URI
            val fileExtension = getFileExtension(uri, context)

            // Solo soporta .xlsx y .xls
            when (fileExtension) {
                "xlsx", "xls" -> {
                    val reader = ExcelSpreadsheetReader(uri, context)
                    Result.Success(reader)
                }
                else -> {
                    Result.Error(
                        ReaderException.UnsupportedFormat(
                            fileExtension
                        )
                    )
                }
            }
        } catch (e: Exception) {
            // Any exception from the lookup or from building the reader is printed and then
            // returned as Result.Error instead of being thrown.
            e.printStackTrace()
            Result.Error(e)
        }
    }

    /**
     * Infiere la extensión del archivo desde el URI
     */
    private fun getFileExtension(uri: Uri, context: Context): String {
        var name: String? = null

        // For content URIs the provider's display name is preferred, because the URI path itself
        // may carry no extension.
        if (uri.scheme == "content") {
            context.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    val columnIndex = cursor.getColumnIndex(android.provider.OpenableColumns.DISPLAY_NAME)
                    if (columnIndex != -1) {
                        name = cursor.getString(columnIndex)
                    }
                }
            }
        }

        // Falls back to the last path segment, then the whole path, when the query gave no name or
        // the scheme is not content.
        if (name == null) {
            name = uri.lastPathSegment ?: uri.path
        }

        val filename = name ?: ""
        // Example: "Book.XLSX" gives "xlsx", while a name with no dot gives "", which create
        // rejects.
        return filename.substringAfterLast('.', "").lowercase()
    }
}
