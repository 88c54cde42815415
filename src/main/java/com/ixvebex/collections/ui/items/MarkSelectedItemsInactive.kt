/*
 * A no-argument callback that asks the view model to mark the selected items inactive.
 */
package com.ixvebex.collections.ui.items

private class MarkSelectedItemsInactive(private val viewModel: ItemsViewModel) : () -> Unit {
  override fun invoke() = viewModel.markSelectedItemsInactive()
}
