package com.ixvebex.collections.core.data.usecases.import_

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import androidx.core.net.toUri
import com.ixvebex.collections.R
import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.import_.report.ErrorReport
import com.ixvebex.collections.core.import_.report.ErrorReportGenerator
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Use case for preparing error report email with CSV attachment
 * Handles CSV export, file caching, and email intent creation
 */
class SendErrorReportEmailUseCase(private val context: Context) {

    /**
     * Only builds the intent; starting it is left to the caller.
     */
    suspend operator fun invoke(errorReport: ErrorReport): Result<Intent> {
        return try {
            withContext(Dispatchers.IO) {
                val generator = ErrorReportGenerator()

                // Export to CSV
                val csvContent = generator.exportToCsv(errorReport)

                // Save to cache directory
                val timestamp = System.currentTimeMillis()
                // The millisecond timestamp keeps names apart; two reports in the same millisecond
                // share a name and the second overwrites the first.
                val fileName = "import_errors_$timestamp.csv"
                val csvUri = saveCsvToCache(fileName, csvContent)

                // Create email intent
                val emailIntent = createEmailIntent(
                    fileUri = csvUri,
                    collectionName = errorReport.collectionName
                )

                Result.Success(emailIntent)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Result.Error(e)
        }
    }

    /**
     * Save CSV content to cache directory and return FileProvider URI
     */
    private fun saveCsvToCache(fileName: String, content: String): Uri {
        // External cache is null when that storage is unavailable, so internal cache is used; the
        // provider's configured paths must cover the directory used, or getUriForFile throws.
        val cacheDir = File(context.externalCacheDir ?: context.cacheDir, "error_reports")
        if (!cacheDir.exists()) {
            cacheDir.mkdirs()
        }

        val file = File(cacheDir, fileName)
        file.writeText(content)

        // Use FileProvider to share file securely
        return FileProvider.getUriForFile(
            context,
            "${context.packageName}.fileprovider",
            file
        )
    }

    /**
     * Create email intent with CSV attachment
     */
    private fun createEmailIntent(fileUri: Uri, collectionName: String): Intent {
        val subject = context.getString(R.string.error_report_email_subject, collectionName)
        val body = context.getString(R.string.error_report_email_body, collectionName)

        // Use ACTION_SENDTO to ensure only email apps are shown
        val emailSelectorIntent = Intent(Intent.ACTION_SENDTO).apply {
            data = "mailto:".toUri()
        }

        // ACTION_SEND carries the CSV stream; the mailto selector only narrows which apps can
        // handle it.
        return Intent(Intent.ACTION_SEND).apply {
            putExtra(Intent.EXTRA_EMAIL, arrayOf("reports@mail.example"))
            putExtra(Intent.EXTRA_SUBJECT, subject)
            putExtra(Intent.EXTRA_TEXT, body)
            putExtra(Intent.EXTRA_STREAM, fileUri)
            // Without this grant the receiving app cannot open the FileProvider URI for the
            // attachment.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

            // Set selector to email apps only
            selector = emailSelectorIntent
        }
    }
}
