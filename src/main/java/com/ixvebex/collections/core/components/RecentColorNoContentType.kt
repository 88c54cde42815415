/*
 * Content-type function that gives every item the same null type.
 */
package com.ixvebex.collections.core.components

internal object RecentColorNoContentType : (Any) -> Any? {
	override fun invoke(item: Any): Any? = null
}
