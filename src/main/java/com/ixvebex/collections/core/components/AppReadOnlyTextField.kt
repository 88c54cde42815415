package com.ixvebex.collections.core.components

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput

/**
 * Read-only text field built on [AppOutlinedTextField]. The whole control is tappable:
 * taps are caught by [pointerInput] on the wrapping [Box], while the inner field is always
 * disabled and only styled through its disabled colors.
 *
 * @param value Current display string.
 * @param label Label text.
 * @param placeholder Placeholder text.
 * @param onClick Invoked when the user taps anywhere on the field.
 * @param isError Styles the field as an error.
 * @param errorMessage Shown under the field when [isError] is true.
 * @param enabled Only changes the field's colors; taps are handled either way.
 * @param trailingIcon Optional icon at the end.
 */
@Composable
fun AppReadOnlyTextField(
    value: String,
    label: String,
    placeholder: String,
    onClick: () -> Unit,
    isError: Boolean = false,
    errorMessage: String? = null,
    enabled: Boolean = true,
    trailingIcon: (@Composable () -> Unit)? = null,
    modifier: Modifier = Modifier,
) {
    Column(modifier = modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // Taps call onClick whether or not enabled is true.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .pointerInput(onClick) { detectTapGestures { onClick() } },
        ) {
            // Only the disabled colors apply, since the inner field is always disabled. The
            // enabled flag only dims them; for example, text drops to 0.7 alpha when enabled is
            // false. An error outline takes precedence over both enabled states.
            val colors = TextFieldDefaults.colors(
                disabledTextColor = if (enabled) MaterialTheme.colorScheme.onSurface
                else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f),
                disabledContainerColor = MaterialTheme.colorScheme.surface,
                disabledLabelColor = if (enabled) MaterialTheme.colorScheme.onSurfaceVariant
                else MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.8f),
                disabledPlaceholderColor = MaterialTheme.colorScheme.onSurfaceVariant,
                disabledLeadingIconColor = MaterialTheme.colorScheme.onSurfaceVariant,
                disabledTrailingIconColor = if (enabled) MaterialTheme.colorScheme.onSurfaceVariant
                else MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f),
                disabledIndicatorColor = if (isError) MaterialTheme.colorScheme.error
                else if (enabled) MaterialTheme.colorScheme.outline
                else MaterialTheme.colorScheme.outline.copy(alpha = 0.6f),
                disabledSupportingTextColor = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // The inner field is always disabled, so it never takes focus or opens a keyboard, and
            // the wrapping Box handles taps instead. onValueChange is a no-op because the text is
            // never edited here.
            AppOutlinedTextField(
                value = value,
                onValueChange = {},
                modifier = Modifier.fillMaxWidth(),
                enabled = false,
                readOnly = true,
                label = { Text(label) },
                placeholder = { Text(placeholder) },
                trailingIcon = trailingIcon,
                isError = isError,
                colors = colors,
            )
        }
        // The message needs both isError and a non-null errorMessage. An error without a message
        // only turns the outline red.
        if (isError && errorMessage != null) {
            Text(
                text = errorMessage,
                color = MaterialTheme.colorScheme.error,
                modifier = Modifier.fillMaxWidth(),
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}
