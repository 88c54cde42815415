/*
 * Shows a color value as a read-only outlined text field with a color swatch, and lets the user
 * change it through a color picker dialog that opens when the field is tapped. The caller owns the
 * value: the composable only displays `value` and reports changes through `onValueChange`, with a
 * hex string after a confirmed pick or null when cleared. The one piece of local state is whether
 * the dialog is visible, which the tap handler sets and the dialog callbacks reset. An error line
 * appears below the field only when `isError` is true and `errorMessage` is not null.
 */
package com.ixvebex.collections.ui.item.inputs

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Palette
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.unit.dp
import com.ixvebex.collections.R
import com.ixvebex.collections.core.common.ext.parseColor
import com.ixvebex.collections.core.common.ext.toHex
import com.ixvebex.collections.core.components.AppOutlinedTextField
import com.ixvebex.collections.core.components.ColorPickerDialog
import com.ixvebex.collections.core.data.model.field.Field
import com.ixvebex.collections.core.data.model.field.types.FieldTypeColor
import com.ixvebex.collections.core.theme.AppTheme

/**
 * Color input field using Material3 outlined text field
 */
@Composable
fun ColorInputField(
    field: Field,
    value: String?,
    onValueChange: (String?) -> Unit,
    isError: Boolean = false,
    errorMessage: String? = null,
    modifier: Modifier = Modifier
) {
    // The cast throws ClassCastException if the field's attributes are not a FieldTypeColor.Attr,
    // so this composable must only be used for color fields.
    val attr = field.fieldSpecs.fieldAttributes as FieldTypeColor.Attr
    // Dialog visibility lives in remember, so it survives recomposition but starts out false again
    // whenever this composable re-enters composition.
    var showColorPicker by remember { mutableStateOf(false) }

    Column(modifier = modifier) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .pointerInput(Unit) {
                    // The text field below is disabled, so a tap is detected here on the wrapping
                    // Box and only opens the dialog; the text itself is never edited by typing.
                    detectTapGestures(
                        onTap = {
                            showColorPicker = true
                        }
                    )
                }
        ) {
            // A null value is shown as an empty string so the placeholder appears. The no-op
            // onValueChange is consistent with readOnly: the value changes only through the dialog
            // or the clear button. The swatch falls back to the surface color whenever parseColor
            // returns null, for example for a null value.
            AppOutlinedTextField(
                value = value ?: "",
                onValueChange = {},
                modifier = Modifier.fillMaxWidth(),
                enabled = false,
                readOnly = true,
                isError = isError,
                label = {
                    Text(
                        if (field.fieldSpecs.required) "${field.fieldSpecs.label}*"
                        else field.fieldSpecs.label
                    )
                },
                placeholder = {
                    Text("#RRGGBB")
                },
                leadingIcon = {
                    val color = value.parseColor()

                    // Color indicator
                    Box(
                        modifier = Modifier
                            .size(24.dp)
                            .clip(RoundedCornerShape(4.dp))
                            .border(
                                1.dp,
                                MaterialTheme.colorScheme.outline,
                                RoundedCornerShape(4.dp)
                            )
                            .background(
                                color ?: MaterialTheme.colorScheme.surface
                            )
                    )
                },
                trailingIcon = {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(0.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // The clear button appears only for a non-empty value and reports null
                        // rather than an empty string. A null or empty value instead shows the
                        // palette icon, which has no click handler of its own.
                        if (!value.isNullOrEmpty()) {
                            IconButton(
                                onClick = { onValueChange(null) },
                            )
                            {
                                Icon(
                                    imageVector = Icons.Rounded.Close,
                                    contentDescription = stringResource(R.string.clear)
                                )
                            }
                        } else {
                            Icon(
                                imageVector = Icons.Rounded.Palette,
                                contentDescription = stringResource(R.string.color_picker_title)
                            )
                        }
                    }
                },
                colors = TextFieldDefaults.colors(
                    disabledTextColor = MaterialTheme.colorScheme.onSurface,
                    disabledContainerColor = MaterialTheme.colorScheme.surface,
                    disabledIndicatorColor = MaterialTheme.colorScheme.outline,
                    disabledLeadingIconColor = MaterialTheme.colorScheme.onSurfaceVariant,
                    disabledTrailingIconColor = MaterialTheme.colorScheme.onSurfaceVariant,
                    disabledLabelColor = MaterialTheme.colorScheme.onSurfaceVariant,
                    disabledPlaceholderColor = MaterialTheme.colorScheme.onSurfaceVariant,
                    disabledSupportingTextColor = MaterialTheme.colorScheme.onSurfaceVariant
                )
            )
        }

        // When isError is true but there is no message, only the field's error styling shows and
        // no text line is added.
        if (isError && errorMessage != null) {
            Text(
                text = errorMessage,
                modifier = Modifier.fillMaxWidth(),
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodySmall
            )
        }

        // The dialog starts from the parsed current value. It falls back to Color.Red when the
        // value is null or parseColor cannot read it, so a blank field always opens on red.
        if (showColorPicker) {
            val initial = value.parseColor() ?: Color.Red

            // Dismissing only hides the dialog and leaves the value unchanged. Confirming first
            // passes the picked color through toHex to the caller and then hides the dialog.
            ColorPickerDialog(
                initialColor = initial,
                onDismiss = { showColorPicker = false },
                onConfirm = { color ->
                    onValueChange(color.toHex())
                    showColorPicker = false
                }
            )
        }
    }
}

@PreviewLightDark
@Composable
private fun ColorInputFieldPreview() {
    AppTheme {
    }
}
