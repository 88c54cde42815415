package com.ixvebex.collections.ui.items.view

// Resolves a lazy list item's key from its index.
class ItemKeyByIndex(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * p1 must be a valid index into items; key sees the item, not the index.
     */
    override fun invoke(p1: Int): Any? = key.invoke(items[p1])
}
