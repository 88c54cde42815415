/*
 * Shows a confirm-or-cancel dialog built on AppDialog, with an update button and a cancel button.
 * The caller owns both visibility and the button actions.
 */
package com.ixvebex.collections.core.components

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.ixvebex.collections.R

@Composable
fun UnsupportedFieldDialog(
    isVisible: Boolean,
    onUpdateClick: () -> Unit,
    onDismiss: () -> Unit
) {
    // Returning early while hidden draws nothing and skips the string lookups below.
    if (!isVisible) return

    val message = stringResource(R.string.unsupported_fields_message)

    // Outside dismissal and Cancel both call onDismiss, but only the update button calls
    // onUpdateClick, which must hide the dialog itself.
    AppDialog(
        onDismissRequest = onDismiss,
        title = {
            Text(stringResource(R.string.unsupported_fields_title))
        },
        text = {
            Text(message)
        },
        confirmButton = {
            TextButton(onClick = onUpdateClick) {
                Text(stringResource(R.string.unsupported_fields_update))
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text(stringResource(R.string.cancel))
            }
        }
    )
}
