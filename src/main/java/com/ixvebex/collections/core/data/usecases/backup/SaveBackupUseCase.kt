package com.ixvebex.collections.core.data.usecases.backup

import android.content.Context
import android.content.Intent
import android.net.Uri

import com.ixvebex.collections.core.common.Result
import java.io.IOException

/**
 * Use case for saving a backup ZIP file to a user-selected location. Uses
 * Storage Access Framework to allow user to choose save
 * location.
 */
class SaveBackupUseCase(private val context: Context) {


  /** Creates an intent to launch the system file creation dialog. */
  fun createSaveIntent(fileName: String): Intent {
    // CATEGORY_OPENABLE makes the returned URI openable with openOutputStream; EXTRA_TITLE only
    // suggests the name.
    return Intent(Intent.ACTION_CREATE_DOCUMENT).apply {
      addCategory(Intent.CATEGORY_OPENABLE)
      type = "application/zip"
      putExtra(Intent.EXTRA_TITLE, fileName)
    }
  }

  /** Saves backup file to the URI selected by the user. */
  suspend fun saveToUri(sourceUri: Uri, destinationUri: Uri): Result<Unit> {
    // Both streams are closed by use, even when copyTo throws.
    return try {
      // Copy from the source to the user-selected location
      context.contentResolver.openInputStream(sourceUri)?.use { inputStream ->
        context.contentResolver.openOutputStream(destinationUri)?.use { outputStream ->
          inputStream.copyTo(outputStream)
        } ?: throw IOException("Unable to open destination stream")
      } ?: throw IOException("Unable to open source stream")
      Result.Success(Unit)
    } catch (e: Exception) {
      e.printStackTrace()
      Result.Error(e)
    }
  }
}
