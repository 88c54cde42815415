/*
 * A no-argument callback that asks the view model to mark the selected items active.
 */
package com.ixvebex.collections.ui.items

private class MarkSelectedItemsActive(private val viewModel: ItemsViewModel) : () -> Unit {
  override fun invoke() = viewModel.markSelectedItemsActive()
}
