package com.ixvebex.collections.core.data.usecases.backup

import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.data.analytics.AppAnalytics

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Use case for validating a backup file by parsing and validating its manifest */
class ValidateBackupUseCase(
  private val backupManifestParser: BackupManifestParser = BackupManifestParser()
) {

  /** Validates that the given file is a proper backup. Checks that the file is readable and that
   * its manifest parses and validates. */
  suspend operator fun invoke(backupFile: File): Result<Boolean> {
    // Every outcome is Success(true) or Success(false); this never returns Result.Error.
    return try {
      withContext(Dispatchers.IO) {
        // A missing or unreadable file returns false without logging.
        if (!backupFile.exists() || !backupFile.canRead()) {
          return@withContext Result.Success(false)
        }

        // Any parse or validation exception means invalid, so it yields false rather than an
        // error.
        try {
          // Use the parser to validate the manifest
          backupFile.inputStream().use { inputStream ->
            backupManifestParser.parseAndValidateManifest(inputStream)
          }
          Result.Success(true)
        } catch (e: Exception) {
          // If any exception occurs during parsing or validation,
          // the file is considered invalid for our purposes.
          AppAnalytics.logException("ValidateBackupUseCase", e)
          Result.Success(false)
        }
      }
    } catch (e: Exception) {
      // Covers failures outside the inner try, such as exists() or canRead() throwing.
      AppAnalytics.logException("ValidateBackupUseCase", e)
      Result.Success(false)
    }
  }

}
