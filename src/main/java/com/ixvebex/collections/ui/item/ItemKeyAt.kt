/*
 * Returns the key computed for the list element at an index; an index outside the list throws.
 */
package com.ixvebex.collections.ui.item

class ItemKeyAt<T>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
