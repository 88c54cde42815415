/*
 * Wraps a backup ZIP URI in a send intent, shows it through the system chooser, and returns launch
 * failures as Result.Error instead of throwing.
 */
package com.ixvebex.collections.core.data.usecases.backup

import android.content.Context
import android.content.Intent
import android.net.Uri

import com.ixvebex.collections.R
import com.ixvebex.collections.core.common.Result

class ShareBackupUseCase(private val context: Context) {
    operator fun invoke(uri: Uri, fileName: String): Result<Unit> {
        return try {
            val shareIntent = Intent(Intent.ACTION_SEND).apply {
                type = "application/zip"
                putExtra(Intent.EXTRA_STREAM, uri)
                putExtra(Intent.EXTRA_SUBJECT, fileName)
                // Lets the receiving app read the URI; without it, it cannot open the file.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            val chooser = Intent.createChooser(
                shareIntent,
                context.getString(R.string.action_share)
            ).apply {
                // Required when context is not an Activity, otherwise startActivity throws.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(chooser)
            Result.Success(Unit)
        } catch (e: Exception) {
            e.printStackTrace()
            Result.Error(e)
        }
    }
}
