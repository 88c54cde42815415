/*
 * Turns a grid cell index into an item card by casting the matching entry of the shared list to
 * ItemWithFieldValues and passing it, the thumbnail aspect ratio and the callbacks to
 * RenderItemCard.
 */
package com.ixvebex.collections.ui.items

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import com.ixvebex.collections.core.data.model.ItemWithFieldValues
import com.ixvebex.collections.core.data.repositories.ThumbAspectRatio

/** Backs [ItemsListGridContent]'s item `items` content lambda, rendering one item card per index. */
class ItemsListGridCardItem8(
    private val items: List<Any?>,
    private val uiState: ItemsState,
    private val aspectRatio: ThumbAspectRatio,
    private val getImageUrl: (String) -> String?,
    private val onItemClick: (String) -> Unit,
    private val onItemLongPress: (String) -> Unit
) {

    @Composable
    operator fun invoke(scope: LazyGridItemScope, i: Int) {
        // An out-of-range i or a non-item entry throws here, so the grid's item count must match
        // this list and every entry must be an item.
        val itemValue = items[i] as ItemWithFieldValues
        
                val item = itemValue
                RenderItemCard(
                    item = item,
                    uiState = uiState,
                    aspectRatio = aspectRatio,
                    getImageUrl = getImageUrl,
                    onItemClick = onItemClick,
                    onItemLongPress = onItemLongPress
                )
    }

}
