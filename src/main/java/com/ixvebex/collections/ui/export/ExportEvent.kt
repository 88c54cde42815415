/*
 * One-off export screen events: launch a save-picker intent, or show a success or error message.
 */
package com.ixvebex.collections.ui.export

import android.content.Intent

/** UI events for the export screen. */
sealed class ExportEvent {
    data class LaunchSavePicker(val intent: Intent) : ExportEvent()
    data class ShowSuccess(val message: String) : ExportEvent()
    data class ShowError(val message: String) : ExportEvent()
}
