/*
 * Renders an editor for a currency field's attributes: currency code and symbol on one row,
 * precision and default value on a second. The composable never stores the attributes. Each edit
 * copies the incoming attributes, changes one property and hands the copy to the callback.
 * Precision and default value keep their own local text so partial input survives recomposition,
 * while code and symbol are read straight from the attributes. The code changes only through a
 * picker dialog, shown by a local flag, which sets code and symbol together.
 */
package com.ixvebex.collections.ui.field.attributes

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.Icon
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
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.ixvebex.collections.core.components.AppOutlinedTextField
import com.ixvebex.collections.core.components.CurrencyPickerDialog
import com.ixvebex.collections.core.data.model.field.types.FieldAttributes
import com.ixvebex.collections.core.data.model.field.types.FieldTypeCurrency
import com.ixvebex.collections.core.number.formatForDisplay
import com.ixvebex.collections.core.number.NumberInput
import com.ixvebex.collections.core.theme.AppTheme
import java.text.DecimalFormatSymbols
import java.util.Locale

/**
 * Every change is built from the attributes passed into the current composition, so the caller
 * must pass the updated value back in. Otherwise the next edit starts again from the stale
 * attributes and overwrites the earlier change.
 */
@Composable
fun CurrencyAttributesSection(
    attributes: FieldTypeCurrency.Attr,
    onAttributesChange: (FieldAttributes) -> Unit,
    modifier: Modifier = Modifier
) {
    val configuration = LocalConfiguration.current
    // The first configured locale decides how input is masked and which decimal separator is
    // parsed. The JVM default locale is used when that lookup yields null.
    val locale = configuration.locales[0] ?: Locale.getDefault()
    // For example, this is ',' under a German locale. The default-value handler swaps it for '.'
    // before parsing.
    val decimalSeparator = DecimalFormatSymbols.getInstance(locale).decimalSeparator

    // These remember calls have no keys, so the texts are seeded once from the attributes. They
    // are not re-derived when the attributes change later. A null default value starts as an empty
    // field.
    var precisionText by remember { mutableStateOf(attributes.precision.toString()) }
    var defaultValueText by remember { mutableStateOf(attributes.defaultValue?.formatForDisplay(attributes.precision) ?: "") }
    var showCurrencyPicker by remember { mutableStateOf(false) }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Row 1: Currency Code and Currency Symbol
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // The code field is disabled; taps on the surrounding Box open the currency picker
            Box(
                modifier = Modifier
                    .weight(1f)
                    .pointerInput(Unit) {
                        // With the constant key Unit, the same tap detector stays in place across
                        // recompositions. A tap only raises the flag checked below to show the
                        // picker.
                        detectTapGestures(onTap = { showCurrencyPicker = true })
                    },
                contentAlignment = Alignment.TopStart
            ) {
                // The field is disabled so it cannot be typed into. Its onValueChange does nothing
                // because the code changes only through the picker. The disabled colors are
                // overridden so the field still reads like an active one.
                AppOutlinedTextField(
                    value = attributes.currencyCode,
                    onValueChange = {  },
                    enabled = false,
                    readOnly = true,
                    label = { Text("Code") },
                    trailingIcon = { Icon(imageVector = Icons.Default.ArrowDropDown, contentDescription = null) },
                    modifier = Modifier.fillMaxWidth(),
                    colors = TextFieldDefaults.colors(
                        disabledTextColor = MaterialTheme.colorScheme.onSurface,
                        disabledContainerColor = MaterialTheme.colorScheme.surface,
                        disabledLabelColor = MaterialTheme.colorScheme.onSurfaceVariant,
                        disabledPlaceholderColor = MaterialTheme.colorScheme.onSurfaceVariant,
                        disabledLeadingIconColor = MaterialTheme.colorScheme.onSurfaceVariant,
                        disabledTrailingIconColor = MaterialTheme.colorScheme.onSurfaceVariant,
                        disabledIndicatorColor = MaterialTheme.colorScheme.outline,
                        disabledSupportingTextColor = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                )
            }

            // Symbol edits go to the callback unfiltered. The same symbol is shown as the leading
            // text of the default value field.
            AppOutlinedTextField(
                value = attributes.currencySymbol,
                onValueChange = { onAttributesChange(attributes.copy(currencySymbol = it)) },
                label = { Text("Symbol") },
                placeholder = { Text(text = "$", color = MaterialTheme.colorScheme.onSurfaceVariant) },
                modifier = Modifier.weight(1f),
            )
        }

        // Row 2: Precision and Default Value
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // The masked input is cut to its first character, so typing "12" keeps "1". The text
            // is set before parsing, so an emptied field stays blank while precision is reported
            // as 0. Text that does not parse as an Int also becomes 0.
            AppOutlinedTextField(
                value = precisionText,
                onValueChange = { newValue ->
                    var masked = NumberInput.maskInteger(newValue, locale)
                    if (masked.length > 1) masked = masked.take(1)
                    precisionText = masked
                    val precision = if (masked.isEmpty()) 0 else masked.toIntOrNull() ?: 0
                    onAttributesChange(attributes.copy(precision = precision))
                },
                label = { Text("Precision") },
                modifier = Modifier.weight(1f),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
            )

            // The input is masked with the current precision. The locale separator is then
            // replaced with '.', so "12,50" under a comma locale becomes 12.5. Empty text, or text
            // that does not parse, sets the default value to null. Text already entered is not
            // re-masked when precision changes later.
            AppOutlinedTextField(
                value = defaultValueText,
                onValueChange = { newValue ->
                    val masked = NumberInput.maskCurrency(newValue, attributes.precision, locale)
                    defaultValueText = masked
                    val value = masked.takeIf { it.isNotEmpty() }
                        ?.replace(decimalSeparator, '.')
                        ?.toDoubleOrNull()
                    onAttributesChange(attributes.copy(defaultValue = value))
                },
                label = { Text("Default Value") },
                leadingIcon = {
                    Text(
                        text = attributes.currencySymbol,
                        style = MaterialTheme.typography.bodyLarge,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                },
                modifier = Modifier.weight(1f),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal)
            )
        }
        // Choosing a currency sets code and symbol in a single copy, so the symbol follows the
        // chosen code. Selecting or dismissing both clear the flag and close the dialog.
        if (showCurrencyPicker) {
            CurrencyPickerDialog(
                onCurrencySelected = { currency ->
                    onAttributesChange(
                        attributes.copy(
                            currencyCode = currency.code,
                            currencySymbol = currency.symbol
                        )
                    )
                    showCurrencyPicker = false
                },
                onDismiss = { showCurrencyPicker = false }
            )
        }
    }
}

/**
 * The preview uses USD with precision 2 and no default value. Its callback discards changes, so
 * only the locally held precision and default-value texts visibly change.
 */
@Preview(showBackground = true)
@Composable
private fun CurrencyAttributesSectionPreview() {
    AppTheme {
        CurrencyAttributesSection(
            attributes = FieldTypeCurrency.Attr(
                currencyCode = "USD",
                currencySymbol = "$",
                precision = 2,
                defaultValue = null
            ),
            onAttributesChange = {}
        )
    }
}
