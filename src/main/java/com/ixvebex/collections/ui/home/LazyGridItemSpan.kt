/*
 * Turns a per-item span function into the (scope, index) form used for lazy grid spans, resolving
 * each index against the captured items list.
 */
package com.ixvebex.collections.ui.home

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

/**
 * Span provider for LazyVerticalGrid items.
 */
private class LazyGridItemSpan<T>(
    private val span: (LazyGridItemSpanScope, T) -> GridItemSpan,
    private val items: List<T>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * The scope passes through unchanged, so span can read grid limits such as maxLineSpan.
     */
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan {
        return span(scope, items[index])
    }
}
