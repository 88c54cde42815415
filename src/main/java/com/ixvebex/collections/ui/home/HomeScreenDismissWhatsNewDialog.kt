/*
 * Zero-argument callback that forwards each call to HomeViewModel.dismissWhatsNewDialog.
 */
package com.ixvebex.collections.ui.home

class HomeScreenDismissWhatsNewDialog(
    private val viewModel: HomeViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.dismissWhatsNewDialog()
    }
}
