/*
 * A no-argument callback that asks the view model to dismiss the inactive-items info dialog.
 */
package com.ixvebex.collections.ui.items

internal class DismissInactiveItemsInfoAction(
  private val viewModel: ItemsViewModel,
) : () -> Unit {
  override fun invoke() {
    viewModel.dismissInactiveItemsInfoDialog()
  }
}
