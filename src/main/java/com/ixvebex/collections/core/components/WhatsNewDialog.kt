/*
 * Shows a one-button dialog whose scrollable body holds a version label in the primary colour,
 * then a fixed release message. Both the OK button and an outside dismissal call onDismiss, so the
 * caller decides when to stop showing it. A preview renders it inside AppTheme with a sample
 * version string.
 */
package com.ixvebex.collections.core.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.ixvebex.collections.R
import com.ixvebex.collections.core.theme.AppTheme

@Composable
fun WhatsNewDialog(
    version: String,
    onDismiss: () -> Unit
) {
    AppDialog(
        onDismissRequest = onDismiss,
        title = {
            Text(stringResource(R.string.whats_new_title))
        },
        confirmButton = {
            TextButton(onClick = onDismiss) {
                Text(stringResource(R.string.action_ok))
            }
        },
        text = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState())
            ) {
                // The version argument is formatted into the whats_new_version resource; for
                // example, the preview passes "0.9.29 (38)".
                Text(
                    text = stringResource(R.string.whats_new_version, version),
                    style = MaterialTheme.typography.labelLarge,
                    color = MaterialTheme.colorScheme.primary
                )
                Spacer(modifier = Modifier.height(16.dp))
                // The message resource is fixed and does not change with the version argument.
                Text(
                  stringResource(R.string.whats_new_message_0_9_29),
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        }
    )
}

@Preview(showBackground = true)
@Composable
private fun WhatsNewDialogPreview() {
    AppTheme {
        WhatsNewDialog(
            version = "0.9.29 (38)",
            onDismiss = {}
        )
    }
}
