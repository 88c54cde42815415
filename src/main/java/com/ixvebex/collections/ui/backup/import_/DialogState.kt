/*
 * Which import dialog shows; Error holds a string resource and optional versions.
 */
package com.ixvebex.collections.ui.backup.import_

sealed interface DialogState {
    data object Hidden : DialogState

    data object Success : DialogState

    data class Error(
        val messageResId: Int,
        val backupVersion: Int? = null,
        val appVersion: Int? = null,
    ) : DialogState
}
