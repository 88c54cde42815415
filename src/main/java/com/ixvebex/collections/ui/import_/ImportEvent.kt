/*
 * Closed set of import screen events: going back, finishing the import, showing a string-resource
 * error with format arguments, or sending a prepared e-mail intent.
 */
package com.ixvebex.collections.ui.import_

import android.content.Intent
import androidx.annotation.StringRes

sealed class ImportEvent {
    data object NavigateBack : ImportEvent()
    data object ImportCompleted : ImportEvent()
    /**
     * formatArgs defaults to empty, so an error message with no placeholders needs only its
     * resource id.
     */
    data class ShowError(
        @StringRes val messageResId: Int,
        val formatArgs: List<Any> = emptyList(),
    ) : ImportEvent()
    data class SendErrorReportEmail(val intent: Intent) : ImportEvent()
}
