/*
 * Wraps a per-entry span function so that a lazy grid can ask for spans by index. It looks up the
 * entry for that index first.
 */
package com.ixvebex.collections.ui.items

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

private class ItemGridSpan(
  private val span: (LazyGridItemSpanScope, Any) -> GridItemSpan,
  private val items: List<Any>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {

  /**
   * The scope is passed through unchanged, so the entry function can read the grid's line span
   * limits.
   */
  override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan =
    span(scope, items[index])
}
