/*
 * Opens the system chooser to send an exported spreadsheet, with the file uri as the stream and
 * the file name as the subject. It returns as soon as the chooser starts, so Success means only
 * that the chooser opened. The MIME type constant at the end of the file is shared with the save
 * flow.
 */
package com.ixvebex.collections.core.data.usecases.export

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.ixvebex.collections.R
import com.ixvebex.collections.core.common.Result
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Shares an exported spreadsheet (a FileProvider uri) through the system's share sheet. */
class ShareExcelFileUseCase(private val context: Context) {

    suspend operator fun invoke(fileUri: Uri, fileName: String): Result<Unit> {
        return try {
            withContext(Dispatchers.Main) {
                val shareIntent = Intent(Intent.ACTION_SEND).apply {
                    type = XLSX_MIME_TYPE
                    putExtra(Intent.EXTRA_STREAM, fileUri)
                    putExtra(Intent.EXTRA_SUBJECT, fileName)
                    // This flag lets the receiving app read the content uri without holding its
                    // own permission.
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                val chooser = Intent.createChooser(shareIntent, context.getString(R.string.action_share))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(chooser)
                Result.Success(Unit)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Result.Error(e)
        }
    }
}

internal const val XLSX_MIME_TYPE = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
