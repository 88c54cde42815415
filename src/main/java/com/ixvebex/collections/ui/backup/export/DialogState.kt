/*
 * The export dialog is either hidden or shows an error with an integer message id.
 */
package com.ixvebex.collections.ui.backup.export

sealed interface DialogState {
    data object Hidden : DialogState
    data class Error(val messageResId: Int) : DialogState
}
