/*
 * A no-argument callback that passes a move-items click on to the view model.
 */
package com.ixvebex.collections.ui.items

private class MoveItemsClick(private val viewModel: ItemsViewModel) : () -> Unit {
  override fun invoke() = viewModel.onMoveItemsClick()
}
