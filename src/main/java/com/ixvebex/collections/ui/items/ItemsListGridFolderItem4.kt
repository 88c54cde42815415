/*
 * Turns a grid cell index into a folder card by casting the matching list entry to Folder and
 * marking it selected when its id is among the state's selected folder ids. A click passes the
 * folder's id and name on. A long press passes only the id, and only when editing or deleting is
 * allowed.
 */
package com.ixvebex.collections.ui.items

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import com.ixvebex.collections.core.data.model.Folder
import com.ixvebex.collections.ui.items.components.FolderCard

/** Backs [ItemsListGridContent]'s folder `items` content lambda, rendering one folder card per index. */
class ItemsListGridFolderItem4(
    private val items: List<Any?>,
    private val uiState: ItemsState,
    private val onFolderClick: (String, String) -> Unit,
    private val canEditItems: Boolean,
    private val canDeleteItems: Boolean,
    private val onFolderLongClick: (String) -> Unit,
    private val getImageUrl: (String) -> String?
) {

    @Composable
    operator fun invoke(scope: LazyGridItemScope, i: Int) {
        // If the entry at i is not a Folder, this cast throws ClassCastException.
        val folder = items[i] as Folder
                val isSelected = uiState.selectedFolderIds.contains(folder.id)
                // The item count shown comes from the folder itself and is not counted from the
                // list.
                FolderCard(
                    folder = folder,
                    itemCount = folder.itemCount,
                    isGridView = true,
                    isSelected = isSelected,
                    onClick = { onFolderClick(folder.id, folder.name) },
                    onLongClick = {
                        // Long press only acts when the user can edit or delete items
                        if (canEditItems || canDeleteItems) {
                            onFolderLongClick(folder.id)
                        }
                    },
                    getImageUrl = getImageUrl
                )
    }

}
