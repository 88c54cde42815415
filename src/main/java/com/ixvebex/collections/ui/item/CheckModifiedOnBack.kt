/*
 * Handles back by showing the discard dialog when the item has unsaved changes, and otherwise
 * navigating back directly.
 */
package com.ixvebex.collections.ui.item

import androidx.compose.runtime.MutableState
import com.ixvebex.collections.core.navigation.NavBackStackStore

internal suspend fun checkModifiedOnBack(
    viewModel: ItemViewModel,
    navigationController: NavBackStackStore,
    isCheckingModified: MutableState<Boolean>,
    showDiscardDialog: MutableState<Boolean>
) {
    isCheckingModified.value = true
    try {
        if (viewModel.isModified()) {
            showDiscardDialog.value = true
        } else {
            navigationController.navigateBack()
        }
    } finally {
        // Runs on exceptions and cancellation too, so the checking flag never stays set.
        isCheckingModified.value = false
    }
}
