/*
 * Draws one item cell of a lazy grid. It looks up the entry at the given index and passes it to
 * RenderItemGridCard with the shared state, the label flag, the image URL resolver and the click
 * callbacks.
 */
package com.ixvebex.collections.ui.items

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

import com.ixvebex.collections.core.data.model.ItemWithFieldValues

private class ItemGridItem(
  private val items: List<Any>,
  private val uiState: ItemsState,
  private val showLabels: Boolean,
  private val getImageUrl: (String?) -> String?,
  private val onItemClick: (ItemWithFieldValues) -> Unit,
  private val onItemLongPress: (ItemWithFieldValues) -> Unit
) {

  @Composable
  operator fun invoke(scope: LazyGridItemScope, index: Int) {
    // The cast throws if the entry is not an ItemWithFieldValues, so only item entries may be sent
    // here.
    RenderItemGridCard(
      itemWithValues = items[index] as ItemWithFieldValues,
      uiState = uiState,
      showLabels = showLabels,
      getImageUrl = getImageUrl,
      onItemClick = onItemClick,
      onItemLongPress = onItemLongPress
    )
  }
}
