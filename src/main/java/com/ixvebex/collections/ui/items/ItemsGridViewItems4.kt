/*
 * Turns a grid cell index into an item grid card by casting the matching entry of the shared list
 * to ItemWithFieldValues and passing it, with the stored options and callbacks, to
 * RenderItemGridCard.
 */
package com.ixvebex.collections.ui.items

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import com.ixvebex.collections.core.data.model.ItemWithFieldValues

/** Backs [ItemsGridView]'s `items` content lambda, rendering one item grid card per index. */
class ItemsGridViewItems4(
    private val items: List<Any?>,
    private val uiState: ItemsState,
    private val showLabels: Boolean,
    private val getImageUrl: (String) -> String?,
    private val onItemClick: (String) -> Unit,
    private val onItemLongPress: (String) -> Unit
) {

    @Composable
    operator fun invoke(scope: LazyGridItemScope, i: Int) {
        // If the entry at i is not an item, this cast throws ClassCastException, so the list must
        // hold only items.
        val itemValue = items[i] as ItemWithFieldValues
        RenderItemGridCard(
            item = itemValue,
            uiState = uiState,
            showLabels = showLabels,
            getImageUrl = getImageUrl,
            onItemClick = onItemClick,
            onItemLongPress = onItemLongPress
        )
    }
}
