package com.ixvebex.collections.ui.items

/** Backs [ItemsListGridContent]'s item `items` contentType lambda. */
class ItemsListGridContentType7(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) {

    /**
     * Content type comes from the element at i, which must exist.
     */
    operator fun invoke(i: Int): Any? = contentType(items[i])

}
