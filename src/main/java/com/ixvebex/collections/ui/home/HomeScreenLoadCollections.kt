/*
 * Zero-argument callback that forwards each call to HomeViewModel.loadCollections.
 */
package com.ixvebex.collections.ui.home

class HomeScreenLoadCollections(
    private val viewModel: HomeViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.loadCollections()
    }
}
