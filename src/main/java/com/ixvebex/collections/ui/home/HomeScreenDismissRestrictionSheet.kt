/*
 * Zero-argument callback that forwards each call to HomeViewModel.dismissRestrictionSheet.
 */
package com.ixvebex.collections.ui.home

class HomeScreenDismissRestrictionSheet(
    private val viewModel: HomeViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.dismissRestrictionSheet()
    }
}
