/*
 * Turns an item-based content-type function into an index-based one, reading items[index].
 */
package com.ixvebex.collections.core.components

internal class RecentColorContentType(
	private val contentType: (Any) -> Any?,
	private val items: List<Any>,
) : (Int) -> Any? {
	override fun invoke(index: Int): Any? = contentType.invoke(
		items[index]
	)
}
