package com.ixvebex.collections.ui.items

import androidx.compose.foundation.lazy.grid.LazyGridState
import kotlinx.coroutines.CoroutineScope

/** Backs [ItemsListGridContent]'s effect that scrolls the grid back to the first item. */
class ItemsListGridContentScroll(
    private val gridState: LazyGridState
) {

    suspend operator fun invoke(scope: CoroutineScope) {
        // Index 0 with offset 0 jumps, without animation, so the first item sits flush at the top.
        gridState.scrollToItem(0, 0)
    }
}
