/*
 * Maps a list index to the content type of the item there.
 */
package com.ixvebex.collections.ui.itemdetails

class ItemContentTypeLambda(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : Function1<Int, Any?> {
    override fun invoke(p1: Int): Any? = contentType(items[p1])
}
