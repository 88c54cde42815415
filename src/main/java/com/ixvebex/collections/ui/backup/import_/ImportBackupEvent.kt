/*
 * User actions from the import backup screen: picking a file, selecting collections one by one or
 * all together, importing, dismissing dialogs and leaving.
 */
package com.ixvebex.collections.ui.backup.import_

import android.net.Uri

sealed interface ImportBackupEvent {
    /**
     * The file picker collector reacts only to this event, and opens a picker limited to zip
     * files.
     */
    data object PickBackupFile : ImportBackupEvent

    data class FileSelected(
        val uri: Uri,
    ) : ImportBackupEvent

    data class CollectionSelectionChanged(
        val collectionId: String,
        val isSelected: Boolean,
    ) : ImportBackupEvent

    data object SelectAllCollections : ImportBackupEvent

    data object DeselectAllCollections : ImportBackupEvent

    data object StartImport : ImportBackupEvent

    data object DismissDialog : ImportBackupEvent

    data object NavigateBack : ImportBackupEvent
}
