/*
 * Lets a lazy grid ask for a content type by index: it looks up the list entry and passes that
 * entry to the per-entry function.
 */
package com.ixvebex.collections.ui.items

private class ExtraGridContentType(
  private val contentType: (Any) -> Any,
  private val items: List<Any>
) : (Int) -> Any {

  override fun invoke(index: Int): Any = contentType(items[index])
}
