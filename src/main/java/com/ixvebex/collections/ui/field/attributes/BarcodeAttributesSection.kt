package com.ixvebex.collections.ui.field.attributes

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ixvebex.collections.R
import com.ixvebex.collections.core.components.AppSwitch
import com.ixvebex.collections.core.data.model.field.types.FieldAttributes
import com.ixvebex.collections.core.data.model.field.types.FieldTypeBarcode

/** Attributes section for barcode fields: manual entry allowed, unique. */
@Composable
fun BarcodeAttributesSection(
    attributes: FieldTypeBarcode.Attr,
    onAttributesChange: (FieldAttributes) -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
        AttributeSwitchRow(
            label = stringResource(R.string.barcode_enter_manually),
            description = stringResource(R.string.barcode_manual_entry_description),
            checked = attributes.allowManualEntry,
            onCheckedChange = { onAttributesChange(attributes.copy(allowManualEntry = it)) },
        )
        AttributeSwitchRow(
            label = stringResource(R.string.text_unique_label),
            description = stringResource(R.string.text_unique_description),
            checked = attributes.unique,
            onCheckedChange = { onAttributesChange(attributes.copy(unique = it)) },
        )
    }
}

/** A label and description on the left, a switch on the right. */
@Composable
internal fun AttributeSwitchRow(
    label: String,
    description: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(label, style = MaterialTheme.typography.bodyLarge, color = MaterialTheme.colorScheme.onSurface)
            Text(description, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        AppSwitch(checked = checked, onCheckedChange = onCheckedChange)
    }
}
