/*
 * Decides whether going back needs confirmation. It asks the view model whether anything was
 * modified, then either raises the discard-dialog state or navigates back, and flags the check as
 * running while it is underway.
 */
package com.ixvebex.collections.ui.item

import androidx.compose.runtime.MutableState
import com.ixvebex.collections.core.navigation.NavBackStackStore

class DiscardCheck(
    private val viewModel: ItemViewModel,
    private val navigationController: NavBackStackStore,
    private val isCheckingModified: MutableState<Boolean>,
    private val showDiscardDialog: MutableState<Boolean>
) {
    suspend fun checkModifiedAndNavigateBack() {
        isCheckingModified.value = true
        try {
            if (viewModel.isModified()) {
                showDiscardDialog.value = true
            } else {
                navigationController.navigateBack()
            }
        } finally {
            // Cleared in finally so the checking flag resets even if isModified throws or the
            // coroutine is cancelled.
            isCheckingModified.value = false
        }
    }
}
