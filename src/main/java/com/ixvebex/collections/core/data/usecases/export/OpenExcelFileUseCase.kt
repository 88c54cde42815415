/*
 * Asks Android to open a spreadsheet Uri in an app that handles the .xlsx MIME type. It starts the
 * activity on the main dispatcher and returns any failure as Result.Error, such as having no
 * matching app.
 */
package com.ixvebex.collections.core.data.usecases.export

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.ixvebex.collections.core.common.Result
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class OpenExcelFileUseCase(private val context: Context) {

    suspend operator fun invoke(fileUri: Uri): Result<Unit> {
        return try {
            withContext(Dispatchers.Main) {
                val intent = Intent(Intent.ACTION_VIEW).apply {
                    setDataAndType(
                        fileUri,
                        "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
                    )
                    // This lets the receiving app read a content Uri it holds no permission for
                    // itself.
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    // Android requires this flag because the activity is started from a plain
                    // Context rather than from an Activity.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                context.startActivity(intent)
                Result.Success(Unit)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Result.Error(e)
        }
    }
}
