/*
 * Turns a per-item key function into the index-based form by looking each index up in items.
 */
package com.ixvebex.collections.ui.home

/**
 * Key provider for LazyVerticalGrid items.
 */
private class LazyGridItemKey<T>(
    private val key: (T) -> Any,
    private val items: List<T>
) : (Int) -> Any {
    /**
     * The index must lie within items.
     */
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
