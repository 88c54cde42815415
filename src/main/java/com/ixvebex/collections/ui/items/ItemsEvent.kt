/*
 * Sealed set of events, each carrying the ids, barcode or message its handler needs, so a `when`
 * over ItemsEvent can be exhaustive.
 */
package com.ixvebex.collections.ui.items

import androidx.annotation.StringRes
import com.ixvebex.collections.core.data.FolderPickerMoveType

sealed class ItemsEvent {
    data class NavigateToItemDetails(val itemId: String, val collectionId: String) : ItemsEvent()
    data class NavigateToNewItem(val collectionId: String, val barcode: String) : ItemsEvent()
    data class NavigateToFolderEditor(
        val collectionId: String,
        val parentFolderId: String?,
        val folderId: String?
    ) : ItemsEvent()

    /**
     * Bundles the picker's inputs: the collection, an optional current folder, folder ids to
     * exclude and the move type.
     */
    data class NavigateToFolderPicker(
        val collectionId: String,
        val currentFolderId: String?,
        val excludedFolderIds: List<String>,
        val moveType: FolderPickerMoveType
    ) : ItemsEvent()

    /**
     * Holds a string resource id that must be resolved before display; ShowToastMessage carries
     * ready text.
     */
    data class ShowToast(@StringRes val messageResId: Int) : ItemsEvent()
    data class ShowToastMessage(val message: String) : ItemsEvent()
}
