/*
 * Renders an editor for a number field's settings: decimal places, unit, minimum, maximum, default
 * value and a uniqueness switch. Each edit copies the incoming attributes with one property
 * changed and passes the copy to onAttributesChange, so the caller has to pass the new attributes
 * back in for the change to stick. Precision, min, max and default keep their own remembered text,
 * so masked input that does not parse as a number yet still stays on screen. Unit and unique have
 * no local text and read straight from attributes.
 */
package com.ixvebex.collections.ui.field.attributes

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.ixvebex.collections.R
import com.ixvebex.collections.core.components.AppOutlinedTextField
import com.ixvebex.collections.core.components.AppSwitch
import com.ixvebex.collections.core.data.model.field.types.FieldAttributes
import com.ixvebex.collections.core.data.model.field.types.FieldTypeNumber
import com.ixvebex.collections.core.number.NumberInput
import com.ixvebex.collections.core.number.formatForDisplay
import com.ixvebex.collections.core.theme.AppTheme

/**
 * A composable to configure attributes for FieldTypeNumber.
 *
 * @param attributes The current attributes of the field.
 * @param onAttributesChange Callback for when attributes change.
 * @param modifier Modifier for the layout.
 */
@Composable
fun NumberAttributesSection(
    attributes: FieldTypeNumber.Attr,
    onAttributesChange: (FieldAttributes) -> Unit,
    modifier: Modifier = Modifier,
) {

    // The remembered text is set once from the first attributes. Because remember has no key here,
    // a later change to attributes from outside will not update these four fields.
    val precision = remember { mutableStateOf(attributes.precision.formatForDisplay()) }
    val minValue = remember { mutableStateOf(attributes.min?.formatForDisplay(attributes.precision) ?: "") }
    val maxValue = remember { mutableStateOf(attributes.max?.formatForDisplay(attributes.precision) ?: "") }
    val defaultValue = remember { mutableStateOf(attributes.defaultValue?.formatForDisplay(attributes.precision) ?: "") }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Precision and Unit Row
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Precision keeps at most one character after masking. If the masked text were "23",
            // only "2" is kept and precision becomes 2. Clearing the field gives "", which
            // toIntOrNull maps to null and the elvis operator turns into precision 0. Changing
            // precision here does not reformat the min, max or default text already shown.
            AppOutlinedTextField(
                value = precision.value,
                onValueChange = { newValue ->
                    val masked = NumberInput.maskInteger(newValue)
                    // Precision is limited to a single digit
                    precision.value = if (masked.length > 1) masked.take(1) else masked
                    onAttributesChange(attributes.copy(precision = precision.value.toIntOrNull() ?: 0))
                },
                label = { Text(stringResource(R.string.decimal_places)) },
                placeholder = { Text(stringResource(R.string.number_precision_hint)) },
                modifier = Modifier.weight(1f),
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Number
                ),
                singleLine = true,
            )
            // This field has no local state and shows attributes.unit directly, so typed text only
            // appears once the caller recomposes with the updated attributes. An empty string is
            // stored as null, so "no unit" is always null and never "".
            AppOutlinedTextField(
                value = attributes.unit ?: "",
                onValueChange = {
                    onAttributesChange(
                        attributes.copy(unit = it.ifEmpty { null })
                    )
                },
                label = { Text(stringResource(R.string.unit)) },
                modifier = Modifier.weight(1f),
                keyboardOptions = KeyboardOptions(
                    imeAction = ImeAction.Next
                ),
                singleLine = true,
            )
        }

        // Min and Max Row
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.Top
        ) {
            // The field keeps the masked text even when it does not parse. In that case min is
            // reported as null while the text stays visible. Nothing here compares min with max or
            // with the default value.
            AppOutlinedTextField(
                value = minValue.value,
                onValueChange = { newValue ->
                    minValue.value = NumberInput.maskDecimal(newValue, 10, true)
                    onAttributesChange(attributes.copy(min = minValue.value.toDoubleOrNull()))
                },
                label = { Text(stringResource(R.string.number_min_label)) },
                modifier = Modifier.weight(1f),
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Number
                ),
                singleLine = true
            )
            // This works the same way as the minimum field. Its masked text is kept locally, and
            // max becomes null whenever the text does not parse as a Double.
            AppOutlinedTextField(
                value = maxValue.value,
                onValueChange = { newValue ->
                    maxValue.value = NumberInput.maskDecimal(newValue, 10, true)
                    onAttributesChange(attributes.copy(max = maxValue.value.toDoubleOrNull()))
                },
                label = { Text(stringResource(R.string.number_max_label)) },
                modifier = Modifier.weight(1f),
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Number
                ),
                singleLine = true
            )
        }

        // Default Value
        AppOutlinedTextField(
            value = defaultValue.value,
            onValueChange = { newValue ->
                defaultValue.value = NumberInput.maskDecimal(newValue, 10, true)
                onAttributesChange(attributes.copy(defaultValue = defaultValue.value.toDoubleOrNull()))
            },
            label = { Text(stringResource(R.string.default_value)) },
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Number
            ),
            modifier = Modifier.fillMaxWidth(),
            singleLine = true
        )

        //Unique
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            // The label column has weight 1f, so it takes all the width the switch does not need.
            // This keeps the switch at the end of the row even with a long description.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The label uses bodyLarge on onSurface, and the description below uses bodyMedium
                // on onSurfaceVariant. This gives the title and the explanation two visual levels.
                Text(
                    text = stringResource(R.string.text_unique_label),
                    style = MaterialTheme.typography.bodyLarge,
                    color = MaterialTheme.colorScheme.onSurface
                )
                Text(
                    text = stringResource(R.string.text_unique_description),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            // The switch shows attributes.unique as it was passed in. Toggling it only reports a
            // copy with the new value, so the switch moves once the caller supplies the updated
            // attributes.
            AppSwitch(
                checked = attributes.unique,
                onCheckedChange = { newValue ->
                    onAttributesChange(attributes.copy(unique = newValue))
                }
            )
        }
    }
}

@Composable
@Preview(showBackground = true)
private fun NumberAttributesSectionPreview() {
    AppTheme {
    }
}
