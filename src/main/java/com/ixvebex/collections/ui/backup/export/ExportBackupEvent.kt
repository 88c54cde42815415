/*
 * Export events either open a save picker with a given Intent, or report success or error with an
 * integer message id.
 */
package com.ixvebex.collections.ui.backup.export

import android.content.Intent

sealed interface ExportBackupEvent {
    data class LaunchSavePicker(val intent: Intent) : ExportBackupEvent
    data class ShowSuccess(val messageResId: Int) : ExportBackupEvent
    data class ShowError(val messageResId: Int) : ExportBackupEvent
}
