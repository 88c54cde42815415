/*
 * Wraps Material 3 AlertDialog and merges the optional text and content slots into AlertDialog's
 * single text slot.
 */
package com.ixvebex.collections.core.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The app's alert dialog. [content] is shown below [text]; a dialog may use either or both.
 */
@Composable
fun AppDialog(
    onDismissRequest: () -> Unit,
    modifier: Modifier = Modifier,
    confirmButton: @Composable () -> Unit = {},
    dismissButton: (@Composable () -> Unit)? = null,
    title: (@Composable () -> Unit)? = null,
    text: (@Composable () -> Unit)? = null,
    content: (@Composable () -> Unit)? = null,
) {
    // When both text and content are null, the text slot stays null and the dialog gets no body,
    // not an empty column.
    AlertDialog(
        onDismissRequest = onDismissRequest,
        confirmButton = confirmButton,
        modifier = modifier,
        dismissButton = dismissButton,
        title = title,
        text = if (text == null && content == null) null else {
            {
                // With both slots given they sit 12 dp apart. A single slot gets no extra space.
                Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    text?.invoke()
                    content?.invoke()
                }
            }
        },
    )
}
