/*
 * Jumps the items grid straight to its first item, with no animation.
 */
package com.ixvebex.collections.ui.items

import androidx.compose.foundation.lazy.grid.LazyGridState

internal suspend fun scrollGridToTop(gridState: LazyGridState) {
  gridState.scrollToItem(0)
}
