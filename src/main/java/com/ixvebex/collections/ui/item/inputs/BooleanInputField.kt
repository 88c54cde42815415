/*
 * Shows a boolean field as its label next to a switch, with an asterisk on required fields. The
 * switch is fully controlled: it shows checked and reports flips through onCheckedChange without
 * keeping any state.
 */
package com.ixvebex.collections.ui.item.inputs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.ixvebex.collections.core.components.AppSwitch
import com.ixvebex.collections.core.data.model.field.Field

/**
 * Boolean input: the field's label with a switch.
 */
@Composable
fun BooleanInputField(
    field: Field,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The label takes the remaining width, so a long label wraps instead of pushing the switch
        // out of the row.
        Text(
            text = if (field.fieldSpecs.required) "${field.fieldSpecs.label}*" else field.fieldSpecs.label,
            style = MaterialTheme.typography.bodyLarge,
            color = MaterialTheme.colorScheme.onSurface,
            modifier = Modifier.weight(1f)
        )
        AppSwitch(checked = checked, onCheckedChange = onCheckedChange)
    }
}
