/*
 * Holds the backup-import screen state in read-only properties; every field defaults to null,
 * empty, false or Hidden, so ImportBackupUiState() is the starting state.
 */
package com.ixvebex.collections.ui.backup.import_

import android.net.Uri

data class ImportBackupUiState(
    val selectedFileUri: Uri? = null,
    val selectedFileName: String? = null,
    val availableCollections: List<ImportableCollection> = emptyList(),
    val selectedCollectionIds: Set<String> = emptySet(),
    val isLoadingManifest: Boolean = false,
    val isImporting: Boolean = false,
    val dialogState: DialogState = DialogState.Hidden,
    val backupInfo: BackupInfo? = null
)
