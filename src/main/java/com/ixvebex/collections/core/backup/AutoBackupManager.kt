/*
 * Runs a best-effort automatic backup, at most once a day, into an "autobackup" folder under the
 * app's files directory. tryTriggerAutoBackup first checks the pro flag and stored preferences. It
 * then exports the owned collections, validates a temporary copy, renames it to a dated zip and
 * refreshes a fixed "latest" copy. Retention trims older dated files only after that succeeds. The
 * last date, the timestamp and the cleared changed flag are written only on success, so a failed
 * attempt leaves a later call free to retry the same day.
 */
package com.ixvebex.collections.core.backup

import android.content.Context
import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.data.analytics.AppAnalytics
import com.ixvebex.collections.core.data.repositories.CollectionsRepository
import com.ixvebex.collections.core.data.repositories.PreferencesManager
import com.ixvebex.collections.core.data.usecases.backup.ValidateBackupUseCase
import com.ixvebex.collections.core.restrictions.RestrictionManager
import java.io.File
import java.time.LocalDate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// ─────────────────────────────────────────────────────────────────────────────
// Auto-backup constants
// ─────────────────────────────────────────────────────────────────────────────

private const val MAX_AUTO_BACKUPS   = 3
private const val AUTO_BACKUP_DIR    = "autobackup"
private const val AUTO_BACKUP_PREFIX = "auto_"
private const val AUTO_BACKUP_LATEST = "auto_latest.zip"
private const val AUTO_BACKUP_TEMP   = "auto_temp.zip"

class AutoBackupManager(
    private val context: Context,
    private val restrictionManager: RestrictionManager,
    private val preferencesManager: PreferencesManager,
    private val backupExporter: BackupExporter,
    private val collectionsRepository: CollectionsRepository,
    private val validateBackupUseCase: ValidateBackupUseCase
) {
    /**
     * Resilient "best effort" call.
     */
    suspend fun tryTriggerAutoBackup() {
        // Any exception from the steps below is logged and swallowed, so callers never see a
        // failure.
        try {
            if (!shouldRunBackup()) return
            val isSuccess = createAndValidateBackup()
            if (!isSuccess) return
            // Retention runs only after a new dated backup exists, so old files are not trimmed on
            // a day that produced none.
            manageRetention()
        } catch (ex: Exception) {
            AppAnalytics.logException("AutoBackupManager_tryTriggerAutoBackup", ex)
        }
    }

    private fun shouldRunBackup(): Boolean {
        // Guard 1: Pro Users Only
        if (!restrictionManager.isPro.value) return false
        // Guard 2: Database Changed
        if (!preferencesManager.getHasAutoBackupDataChanged()) return false
        // Guard 3: Already ran today
        val todayStr = LocalDate.now().toString()
        // Compares ISO date strings from LocalDate.toString, taken in the device's default time
        // zone.
        if (preferencesManager.getLastAutoBackupDate() == todayStr) return false

        return true
    }

    private suspend fun createAndValidateBackup(): Boolean {
        return withContext(Dispatchers.IO) {
            val autoDir = getAutoBackupDirectory()
            if (!autoDir.exists()) autoDir.mkdirs()

            // Validating a copy means a bad export never takes a dated name.
            val tempFile = File(autoDir, "auto_temp.zip")
            val ownedCollections = collectionsRepository.getOwnedCollections()
            if (ownedCollections.isEmpty()) return@withContext false

            val exportResult = backupExporter.exportBackup(ownedCollections.map { it.id })
            val sourceFile = File(exportResult.filePath)

            if (!sourceFile.exists()) return@withContext false

            sourceFile.copyTo(tempFile, overwrite = true)

            val validated = validateBackupUseCase(tempFile)
            // A failed call or a false result removes the temp copy and leaves preferences
            // untouched, so the changed flag stays set.
            if (validated !is Result.Success || !validated.data) {
                tempFile.delete()
                cleanupSource(sourceFile)
                return@withContext false
            }

            val todayStr = LocalDate.now().toString()
            val finalFile = File(autoDir, "auto_$todayStr.zip")
            if (!tempFile.renameTo(finalFile)) {
                tempFile.delete()
                cleanupSource(sourceFile)
                return@withContext false
            }

            val latestFile = File(autoDir, "auto_latest.zip")
            // The latest copy is overwritten on each successful run and is excluded from
            // retention.
            finalFile.copyTo(latestFile, overwrite = true)

            preferencesManager.setLastAutoBackupDate(todayStr)
            // Epoch seconds, narrowed to Int.
            preferencesManager.setLastAutoBackupTimestamp((System.currentTimeMillis() / 1000).toInt())
            preferencesManager.setHasAutoBackupDataChanged(false)
            cleanupSource(sourceFile)
            return@withContext true
        }
    }

    private suspend fun manageRetention() {
        withContext(Dispatchers.IO) {
            val autoDir = getAutoBackupDirectory()
            if (!autoDir.exists()) return@withContext

            // A leftover "auto_temp.zip" also passes this filter.
            val files = autoDir.listFiles { file ->
                file.name.startsWith("auto_") && file.name != "auto_latest.zip"
            } ?: return@withContext
            // Newest first. Names that fail to parse get LocalDate.MIN, so they sort last and are
            // among the first deleted.
            val sortedFiles = files.sortedByDescending { parseDateFromName(it.name) }

            if (sortedFiles.size <= MAX_AUTO_BACKUPS) return@withContext

            // Every listed file is validated here. If at most one passes, nothing is deleted.
            val validBackups = sortedFiles.count {
                val validated = validateBackupUseCase(it)
                validated is Result.Success && validated.data
            }
            if (validBackups <= 1) return@withContext

            // Example: with five dated files, the three newest stay and two are deleted.
            sortedFiles.drop(MAX_AUTO_BACKUPS).forEach { it.delete() }
        }
    }

    /**
     * Internal helper to parse dates for sorting.
     */
    internal fun parseDateFromName(name: String): LocalDate {
        return try {
            // For example, "auto_temp.zip" becomes "temp", which fails to parse and yields
            // LocalDate.MIN.
            val dateStr = name.removePrefix("auto_").removeSuffix(".zip")
            LocalDate.parse(dateStr)
        } catch (ex: Exception) {
            LocalDate.MIN
        }
    }

    private fun cleanupSource(sourceFile: File) {
        // Deletes the export only when its parent directory path ends with "cache". Exports
        // written elsewhere are left in place.
        if (sourceFile.parent?.endsWith("cache") == true) {
            sourceFile.delete()
        }
    }

    fun getAutoBackupDirectory(): File {
        return File(context.filesDir, "autobackup")
    }

    fun getLatestAutoBackupFile(): File {
        return File(getAutoBackupDirectory(), "auto_latest.zip")
    }
}
