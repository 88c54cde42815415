/*
 * Turns an item-based key function into index lookups over items.
 */
package com.ixvebex.collections.core.components

internal class RecentColorKey(
	private val key: (Any) -> Any,
	private val items: List<Any>,
) : (Int) -> Any {
	override fun invoke(index: Int): Any = key.invoke(
		items[index]
	)
}
