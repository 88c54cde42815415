package com.ixvebex.collections.ui.items.view

// Resolves a lazy list item's content type from its index.
class ItemContentTypeByIndex(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * p1 must be a valid index into items; contentType sees the item, not the index.
     */
    override fun invoke(p1: Int): Any? = contentType.invoke(items[p1])
}
