/*
 * Each value is either no dialog or one specific dialog together with the data it needs.
 */
package com.ixvebex.collections.ui.home

/**
 * Dialog states for modal overlays
 */
sealed class DialogState {
    data object Hidden : DialogState()
    /**
     * isLoading defaults to false, so a new confirmation starts idle until a copy sets it.
     */
    data class DeleteConfirmation(val collectionId: String, val isLoading: Boolean = false) : DialogState()
    data class WhatsNew(val version: String) : DialogState()
}
