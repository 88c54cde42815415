/*
 * Saves an export in two steps. createSaveIntent builds the request for the document picker. After
 * the user picks a destination, saveToUri copies the already-written source file into it on the IO
 * dispatcher. Failures are returned as Result.Error instead of being thrown.
 */
package com.ixvebex.collections.core.data.usecases.export

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.ixvebex.collections.core.common.Result
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Saves an exported spreadsheet where the user chooses, through the create-document picker. */
class SaveExcelFileUseCase(private val context: Context) {

    /**
     * EXTRA_TITLE only proposes the name, and the user can change it in the picker.
     */
    fun createSaveIntent(fileName: String): Intent =
        Intent(Intent.ACTION_CREATE_DOCUMENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = XLSX_MIME_TYPE
            putExtra(Intent.EXTRA_TITLE, fileName)
        }

    /** Copies the exported file to the chosen document. */
    suspend fun saveToUri(sourceUri: Uri, destinationUri: Uri): Result<Unit> {
        return try {
            withContext(Dispatchers.IO) {
                // A null stream from either open call becomes an exception through error(), so it
                // ends in the same Result.Error as an IO failure. Both streams are closed by use
                // even when the copy throws.
                val input = context.contentResolver.openInputStream(sourceUri) ?: error("Cannot read $sourceUri")
                input.use {
                    val output = context.contentResolver.openOutputStream(destinationUri) ?: error("Cannot write $destinationUri")
                    output.use { out -> it.copyTo(out) }
                }
                Result.Success(Unit)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Result.Error(e)
        }
    }
}
