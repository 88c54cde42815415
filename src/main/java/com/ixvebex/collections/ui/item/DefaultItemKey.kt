/*
 * Singleton function object that ignores its argument and always returns null.
 */
package com.ixvebex.collections.ui.item

object DefaultItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
