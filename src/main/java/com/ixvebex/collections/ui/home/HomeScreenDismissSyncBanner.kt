/*
 * Zero-argument callback that forwards each call to HomeViewModel.dismissSyncBanner.
 */
package com.ixvebex.collections.ui.home

class HomeScreenDismissSyncBanner(
    private val viewModel: HomeViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.dismissSyncBanner()
    }
}
