/*
 * Adapts a section's item list into the lazy grid's per-index item content, drawing each index as
 * a card.
 */
package com.ixvebex.collections.ui.items

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

import com.ixvebex.collections.core.data.model.ItemWithFieldValues
import com.ixvebex.collections.core.data.repositories.ThumbAspectRatio

internal class ItemsListGridItemContent(
  private val items: List<ItemWithFieldValues>,
  private val section: GroupSection,
  private val uiState: ItemsState,
  private val aspectRatio: ThumbAspectRatio,
  private val getImageUrl: (ItemWithFieldValues) -> String?,
  private val onItemClick: (ItemWithFieldValues) -> Unit,
  private val onItemLongPress: (ItemWithFieldValues) -> Unit,
) : @Composable LazyGridItemScope.(Int) -> Unit {
  @Composable
  override fun invoke(
    scope: LazyGridItemScope,
    index: Int,
  ) {
    // The index must be within the bounds of items; an out-of-range index throws.
    val item = items[index]
    // The check uses ==, so any item equal to the section's final one counts as last. An empty
    // section gives null here, which makes the check false.
    val isLastInSection = section.items.lastOrNull() == item
    // The last argument is true for every card except the last one in its section.
    RenderItemCard(
      item,
      uiState,
      aspectRatio,
      getImageUrl,
      onItemClick,
      onItemLongPress,
      !isLastInSection,
    )
  }
}
