package com.ixvebex.collections.ui.items.view

// Default key for lazy list items: no explicit key.
object ItemKeyNull : (Any?) -> Nothing? {
    /**
     * Returns null for every item, so no item gets an explicit key.
     */
    override fun invoke(p1: Any?): Nothing? = null
}
