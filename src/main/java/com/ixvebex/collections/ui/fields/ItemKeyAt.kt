package com.ixvebex.collections.ui.fields

/**
 * Item Key Provider Wrapper for Compose
 */

class ItemKeyAt<T>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any 
{
    // Maps a lazy-list index to its item's key. index must be within items, and keys must be
    // unique across the list.
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
