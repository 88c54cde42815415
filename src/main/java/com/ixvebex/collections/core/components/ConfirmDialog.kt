/*
 * Shows a title, a message and two buttons in AppDialog, or nothing while visible is false.
 */
package com.ixvebex.collections.core.components

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.ixvebex.collections.R

/** A yes/cancel question, shown while [visible]. Cancel and outside taps call [onDismiss]. */
@Composable
fun ConfirmDialog(
    visible: Boolean,
    title: String,
    message: String,
    confirmText: String,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    if (!visible) return
    // The confirm button only calls onConfirm. Closing the dialog afterwards is left to the
    // caller, by setting visible to false.
    AppDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = { Text(message) },
        confirmButton = { TextButton(onClick = onConfirm) { Text(confirmText) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.cancel)) } },
    )
}
