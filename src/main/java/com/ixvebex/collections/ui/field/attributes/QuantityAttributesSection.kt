/*
 * Renders an editor for a quantity field's settings and reports each edit as a whole new attribute
 * object through onAttributesChange. Precision, min, max and step each keep remembered text seeded
 * once from the incoming attr, so partial input survives recomposition, while the unit field reads
 * attr.unit directly. Every callback copies the attr from the latest composition, so the caller
 * must pass the emitted value back in, or the next edit rebuilds from stale values and drops
 * earlier changes. The current precision is passed when masking min, max and step.
 */
package com.ixvebex.collections.ui.field.attributes

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.ixvebex.collections.R
import com.ixvebex.collections.core.components.AppOutlinedTextField
import com.ixvebex.collections.core.data.model.field.types.FieldAttributes
import com.ixvebex.collections.core.data.model.field.types.FieldTypeQuantity
import com.ixvebex.collections.core.number.formatForDisplay
import com.ixvebex.collections.core.number.NumberInput
import com.ixvebex.collections.core.theme.AppTheme

/**
 * Composable for configuring Quantity field attributes: precision, numeric range (min/max/step),
 * and the unit label.
 */
@Composable
fun QuantityAttributesSection(
    attr: FieldTypeQuantity.Attr,
    onAttributesChange: (FieldAttributes) -> Unit,
    modifier: Modifier = Modifier,
) {
    // These texts are remembered without keys, so a different attr from the caller does not reset
    // what is shown; only typing here changes them.
    var precisionText by remember { mutableStateOf(attr.precision.formatForDisplay()) }
    var minText by remember { mutableStateOf(attr.min.formatForDisplay(attr.precision)) }
    // A null max is shown as an empty field.
    var maxText by remember { mutableStateOf(attr.max?.let { it.formatForDisplay(attr.precision) } ?: "") }
    var stepText by remember { mutableStateOf(attr.step.formatForDisplay(attr.precision)) }

    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(16.dp)) {
        // Only the first character of the masked text is kept, so masked text "12" becomes "1" and
        // precision 1, while an empty field sends precision 0.
        AppOutlinedTextField(
            value = precisionText,
            onValueChange = {
                val filtered = NumberInput.maskInteger(it)
                // Precision is limited to a single digit
                val clamped = if (filtered.length > 1) filtered.take(1) else filtered
                precisionText = clamped
                onAttributesChange(attr.copy(precision = clamped.toIntOrNull() ?: 0))
            },
            label = { Text(stringResource(R.string.decimal_places)) },
            placeholder = { Text(stringResource(R.string.number_precision_hint)) },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            modifier = Modifier.fillMaxWidth(),
        )

        // Min and max split the row's width equally through weight(1f).
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Min may be negative; text that does not parse, such as an empty field, sends
            // attr.defaultMin() while the field itself stays empty.
            AppOutlinedTextField(
                value = minText,
                onValueChange = {
                    minText = NumberInput.maskDecimal(it, attr.precision, allowNegative = true)
                    onAttributesChange(attr.copy(min = minText.toDoubleOrNull() ?: attr.defaultMin()))
                },
                label = { Text(stringResource(R.string.number_min_label)) },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                modifier = Modifier.weight(1f),
            )
            // Unlike min, empty or unparseable max text sends null rather than a default, so
            // clearing the field removes the stored maximum.
            AppOutlinedTextField(
                value = maxText,
                onValueChange = {
                    maxText = NumberInput.maskDecimal(it, attr.precision, allowNegative = true)
                    onAttributesChange(attr.copy(max = maxText.toDoubleOrNull()))
                },
                label = { Text(stringResource(R.string.number_max_label)) },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                modifier = Modifier.weight(1f),
            )
        }

        // Step is masked with allowNegative = false, and text that does not parse sends
        // attr.defaultStep().
        AppOutlinedTextField(
            value = stepText,
            onValueChange = {
                stepText = NumberInput.maskDecimal(it, attr.precision, allowNegative = false)
                onAttributesChange(attr.copy(step = stepText.toDoubleOrNull() ?: attr.defaultStep()))
            },
            label = { Text(stringResource(R.string.quantity_step_label)) },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            modifier = Modifier.fillMaxWidth(),
        )

        // Unit has no local text state: an empty entry is stored as null, and a null unit is shown
        // as empty.
        AppOutlinedTextField(
            value = attr.unit ?: "",
            onValueChange = { onAttributesChange(attr.copy(unit = it.ifEmpty { null })) },
            label = { Text(stringResource(R.string.unit)) },
            placeholder = { Text(stringResource(R.string.quantity_unit_hint)) },
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

@Suppress("UnusedPrivateMember")
@Preview
@Composable
private fun QuantityAttributesSectionPreview() {
    AppTheme { }
}
