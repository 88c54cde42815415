/*
 * Zero-argument callback that forwards each call to HomeViewModel.hideContextMenu.
 */
package com.ixvebex.collections.ui.home

class HomeScreenHideContextMenu(
    private val viewModel: HomeViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.hideContextMenu()
    }
}
