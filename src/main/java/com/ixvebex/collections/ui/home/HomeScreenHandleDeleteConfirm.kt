/*
 * Zero-argument callback that forwards each call to HomeViewModel.handleDeleteConfirm.
 */
package com.ixvebex.collections.ui.home

class HomeScreenHandleDeleteConfirm(
    private val viewModel: HomeViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.handleDeleteConfirm()
    }
}
