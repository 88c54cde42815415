/*
 * Works out the grid span for a folder cell by passing the span scope and the list entry at index
 * i to the stored span function.
 */
package com.ixvebex.collections.ui.items

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

/** Backs [ItemsListGridContent]'s folder `items` span lambda. */
class ItemsListGridSpan2(
    private val span: (LazyGridItemSpanScope, Any?) -> GridItemSpan,
    private val items: List<Any?>
) {

    operator fun invoke(scope: LazyGridItemSpanScope, i: Int): GridItemSpan = span(scope, items[i])

}
