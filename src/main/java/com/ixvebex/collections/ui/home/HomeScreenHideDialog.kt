/*
 * Zero-argument callback that forwards each call to HomeViewModel.hideDialog.
 */
package com.ixvebex.collections.ui.home

class HomeScreenHideDialog(
    private val viewModel: HomeViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.hideDialog()
    }
}
