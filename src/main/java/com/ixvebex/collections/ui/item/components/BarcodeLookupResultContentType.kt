package com.ixvebex.collections.ui.item.components

/** Maps a list index to the content type of the item at that index. */
class BarcodeLookupResultContentType(private val contentType: (Any) -> Any?, private val items: List<Any>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // An index outside items throws; contentType itself may return null.
        return contentType(items[index])
    }
}
