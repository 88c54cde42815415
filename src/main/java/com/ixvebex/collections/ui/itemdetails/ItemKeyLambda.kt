/*
 * Maps a list index to the key of the item there.
 */
package com.ixvebex.collections.ui.itemdetails

class ItemKeyLambda(private val key: (Any) -> Any, private val items: List<Any>) :
    Function1<Int, Any> {
    override fun invoke(p1: Int) = key(items[p1])
}
