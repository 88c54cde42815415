/*
 * Turns a grid index into the key that the per-entry function derives from the entry at that
 * index.
 */
package com.ixvebex.collections.ui.items

private class ItemGridKey(
  private val key: (Any) -> Any,
  private val items: List<Any>
) : (Int) -> Any {

  override fun invoke(index: Int): Any = key(items[index])
}
