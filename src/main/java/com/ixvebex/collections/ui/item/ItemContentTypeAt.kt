/*
 * Returns the content type computed for the list element at an index; an index outside the list
 * throws.
 */
package com.ixvebex.collections.ui.item

class ItemContentTypeAt<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
