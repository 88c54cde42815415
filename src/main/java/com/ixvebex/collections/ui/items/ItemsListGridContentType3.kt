package com.ixvebex.collections.ui.items

/** Backs [ItemsListGridContent]'s folder `items` contentType lambda. */
class ItemsListGridContentType3(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) {

    /**
     * Content type comes from the element at i, which must exist.
     */
    operator fun invoke(i: Int): Any? = contentType(items[i])

}
