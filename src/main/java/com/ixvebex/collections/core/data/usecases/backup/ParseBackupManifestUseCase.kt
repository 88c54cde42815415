/*
 * Reads a backup manifest from a content URI on the IO dispatcher and maps it into a backup
 * summary plus one importable entry per listed collection. Parsing and validation are left to
 * BackupManifestParser. Exceptions are logged to AppAnalytics and returned as Result.Error rather
 * than thrown.
 */
package com.ixvebex.collections.core.data.usecases.backup

import android.content.Context
import android.net.Uri

import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.data.analytics.AppAnalytics
import com.ixvebex.collections.ui.backup.import_.BackupInfo
import com.ixvebex.collections.ui.backup.import_.ImportableCollection

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Use case for parsing the backup manifest from the given URI. Extracts collection metadata for
 * import selection
 */
class ParseBackupManifestUseCase(
  private val context: Context,
  private val backupManifestParser: BackupManifestParser = BackupManifestParser(),
) {

  suspend operator fun invoke(
    sourceUri: Uri
  ): Result<Pair<BackupInfo, List<ImportableCollection>>> {
    return try {
      withContext(Dispatchers.IO) {
        // A null stream from the resolver becomes ManifestNotFound; use closes the stream even
        // when parsing throws.
        val manifest =
          context.contentResolver.openInputStream(sourceUri)?.use { inputStream ->
            backupManifestParser.parseAndValidateManifest(inputStream)
          } ?: throw BackupParseException.ManifestNotFound()

        // totalCollections always equals the size of the importable list built below.
        val backupInfo =
          BackupInfo(
            version = manifest.version,
            exportedAt = manifest.exportedAt,
            totalCollections = manifest.collections.size,
          )

        val importableCollections =
          manifest.collections.map { collection ->
            ImportableCollection(
              id = collection.id,
              name = collection.name,
              itemCount = collection.itemCount,
              fieldCount = collection.fieldCount,
              jsonFile = collection.jsonFile,
            )
          }

        Result.Success(backupInfo to importableCollections)
      }
    } catch (e: BackupParseException) {
      AppAnalytics.logException("ParseBackupManifestUseCase", e)
      Result.Error(e)
    } catch (e: Exception) {
      // Keep this catch last: placed first, parser errors would be rewrapped as UnknownError.
      AppAnalytics.logException("ParseBackupManifestUseCase", e)
      Result.Error(BackupParseException.UnknownError(e))
    }
  }
}
