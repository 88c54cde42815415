/*
 * Key function that ignores its item and always returns null.
 */
package com.ixvebex.collections.debug.presentation.screens

object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
