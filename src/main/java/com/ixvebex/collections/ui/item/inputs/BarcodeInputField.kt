/*
 * Renders a barcode field as a single-line outlined text field with a barcode icon at the front, a
 * scan button at the end, and optional error text below. Scanning is left entirely to onScanClick.
 * The field only displays value, so a scanned code appears once the caller passes it in.
 */
package com.ixvebex.collections.ui.item.inputs

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import com.ixvebex.collections.R
import com.ixvebex.collections.core.components.AppOutlinedTextField
import com.ixvebex.collections.core.data.model.field.Field
import com.ixvebex.collections.core.data.model.field.types.FieldTypeBarcode

/**
 * Barcode input: a text field with a barcode icon and a scan button. When the field's attributes
 * forbid manual entry, typed text is refused and [onManualEntryNotAllowed] is called instead.
 */
@Composable
fun BarcodeInputField(
    field: Field,
    value: String,
    onValueChange: (String) -> Unit,
    onScanClick: () -> Unit,
    onManualEntryNotAllowed: () -> Unit,
    isError: Boolean = false,
    errorText: String? = null,
    modifier: Modifier = Modifier,
) {
    // If the attributes are null or belong to another type, the default Attr is used, and its
    // allowManualEntry value decides whether typing is allowed.
    val attr = field.fieldSpecs.fieldAttributes as? FieldTypeBarcode.Attr ?: FieldTypeBarcode.Attr()
    Column(modifier = modifier) {
        // With manual entry off, every keystroke is dropped and reported instead, so typing never
        // changes the text; the caller can still change value, for example after a scan. A
        // required field's label gets a trailing asterisk.
        AppOutlinedTextField(
            value = value,
            onValueChange = { if (attr.allowManualEntry) onValueChange(it) else onManualEntryNotAllowed() },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
            isError = isError,
            label = {
                Text(text = if (field.fieldSpecs.required) "${field.fieldSpecs.label}*" else field.fieldSpecs.label)
            },
            placeholder = { Text(text = stringResource(R.string.barcode_enter_manually)) },
            leadingIcon = {
                Icon(
                    imageVector = ImageVector.vectorResource(R.drawable.outline_barcode_24),
                    contentDescription = "",
                    tint = MaterialTheme.colorScheme.onSurfaceVariant
                )
            },
            trailingIcon = {
                IconButton(onClick = onScanClick) {
                    Icon(
                        imageVector = ImageVector.vectorResource(R.drawable.outline_barcode_scanner_24),
                        contentDescription = stringResource(R.string.scan_barcode),
                        tint = MaterialTheme.colorScheme.primary
                    )
                }
            },
        )
        // Error text shows only when isError is set and a message is given. isError alone only
        // colours the field.
        if (isError && errorText != null) {
            Text(
                text = errorText,
                modifier = Modifier.fillMaxWidth(),
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}
