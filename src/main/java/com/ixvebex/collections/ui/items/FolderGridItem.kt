/*
 * Draws one folder cell of a lazy grid. The index-based invoke looks up the list entry, casts it
 * to Folder and passes it to a stateless composable, along with the shared state, the callbacks
 * and the edit and delete flags. That composable reads the folder's selection state, builds
 * remembered click handlers and draws a FolderGridCard.
 */
package com.ixvebex.collections.ui.items

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.ixvebex.collections.core.data.model.Folder
import com.ixvebex.collections.ui.items.components.FolderGridCard

private class FolderGridItem(
  private val items: List<Any>,
  private val uiState: ItemsState,
  private val onFolderClick: (String, String) -> Unit,
  private val canEditItems: Boolean,
  private val canDeleteItems: Boolean,
  private val onFolderLongClick: (String) -> Unit,
  private val getImageUrl: (String?) -> String?
) {

  @Composable
  operator fun invoke(scope: LazyGridItemScope, index: Int) {
    // The cast throws if the entry at this index is not a Folder, so only Folder entries may be
    // sent here.
    FolderGridItemContent(
      folder = items[index] as Folder,
      uiState = uiState,
      onFolderClick = onFolderClick,
      canEditItems = canEditItems,
      canDeleteItems = canDeleteItems,
      onFolderLongClick = onFolderLongClick,
      getImageUrl = getImageUrl
    )
  }
}

@Composable
private fun FolderGridItemContent(
  folder: Folder,
  uiState: ItemsState,
  onFolderClick: (String, String) -> Unit,
  canEditItems: Boolean,
  canDeleteItems: Boolean,
  onFolderLongClick: (String) -> Unit,
  getImageUrl: (String?) -> String?
) {
  val itemCount = folder.itemCount
  // Selection is checked by folder id against the shared state's selected set.
  val isSelected = uiState.selectedFolderIds.contains(folder.id)
  // The lambda is remembered with the callback and the folder as keys, so it keeps its identity
  // across recompositions until one of them changes.
  val handleClick = remember(onFolderClick, folder) {
    { onFolderClick(folder.id, folder.name) }
  }
  val handleLongClick = remember(canEditItems, canDeleteItems, onFolderLongClick, folder) {
    {
      // If the user can neither edit nor delete, a long press does nothing and the view model
      // never receives it.
      if (canEditItems || canDeleteItems) {
        onFolderLongClick(folder.id)
      }
    }
  }
  FolderGridCard(
    folder = folder,
    itemCount = itemCount,
    isSelected = isSelected,
    onClick = handleClick,
    onLongClick = handleLongClick,
    getImageUrl = getImageUrl
  )
}
