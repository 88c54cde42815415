/*
 * Moves the grid, both table lists and the table's horizontal scroll to a saved folder position,
 * or back to the start when no position is saved.
 */
package com.ixvebex.collections.ui.items

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState

internal suspend fun restoreScrollPosition(
  position: FolderScrollPosition?,
  gridState: LazyGridState,
  mainTableListState: LazyListState,
  frozenTableListState: LazyListState,
  tableHorizontalScrollState: ScrollState,
) {
  if (position != null) {
    // Each call suspends until it finishes, so the four scrolls run one after another in this
    // order.
    gridState.scrollToItem(position.gridIndex, position.gridOffset)
    mainTableListState.scrollToItem(position.mainTableIndex)
    frozenTableListState.scrollToItem(position.frozenTableIndex)
    tableHorizontalScrollState.scrollTo(position.horizontalScroll)
  } else {
    gridState.scrollToItem(0)
    mainTableListState.scrollToItem(0)
    frozenTableListState.scrollToItem(0)
    tableHorizontalScrollState.scrollTo(0)
  }
}
