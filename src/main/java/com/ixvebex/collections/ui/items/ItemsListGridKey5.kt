package com.ixvebex.collections.ui.items

/** Backs [ItemsListGridContent]'s item `items` key lambda. */
class ItemsListGridKey5(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) {

    /**
     * Index i must lie within items; key sees the element, not the index.
     */
    operator fun invoke(i: Int): Any? = key(items[i])

}
