/*
 * A key function that ignores its item and always returns null.
 */
package com.ixvebex.collections.ui.home

private object NullItemKey : (Any) -> Any? {
    override fun invoke(item: Any): Any? = null
}
