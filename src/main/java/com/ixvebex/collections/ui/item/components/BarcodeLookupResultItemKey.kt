package com.ixvebex.collections.ui.item.components

/** Maps a list index to the key of the item at that index. */
class BarcodeLookupResultItemKey(private val key: (Any) -> Any, private val items: List<Any>) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        // An index outside items throws IndexOutOfBoundsException before key runs.
        return key(items[index])
    }
}
