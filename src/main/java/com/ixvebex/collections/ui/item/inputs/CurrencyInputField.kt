/*
 * Renders an editable currency amount for an item field as an outlined text box with a decimal
 * keyboard and the field's currency symbol as a suffix. Its text comes from the caller's
 * NumberFieldUiState, and each edit goes unchanged to onTextChange, so the caller owns the state
 * and any parsing. A non-null errorMessage flags the box as in error and also shows the message
 * below it in the error colour.
 */
package com.ixvebex.collections.ui.item.inputs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.tooling.preview.Preview

import com.ixvebex.collections.core.components.AppOutlinedTextField
import com.ixvebex.collections.core.data.model.field.Field
import com.ixvebex.collections.core.data.model.field.types.FieldTypeCurrency
import com.ixvebex.collections.core.theme.AppTheme
import com.ixvebex.collections.ui.field.NumberFieldUiState

@Composable
fun CurrencyInputField(
    field: Field,
    uiState: NumberFieldUiState,
    onTextChange: (String) -> Unit,
    errorMessage: String? = null,
    modifier: Modifier = Modifier
) {
    // The unchecked cast throws ClassCastException unless the field's attributes are
    // FieldTypeCurrency.Attr, so only currency-type fields may be passed here.
    val attr = field.fieldSpecs.fieldAttributes as FieldTypeCurrency.Attr
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top, // Aligns to start
        horizontalAlignment = Alignment.Start  // Aligns to start
    ) {
        // The label appends "*" for required fields, so a required field labelled "Price" shows
        // "Price*".
        AppOutlinedTextField(
            value = uiState.text,
            onValueChange = onTextChange,
            modifier = Modifier.fillMaxWidth(),
            label = {
                Text(
                    text = (if (field.fieldSpecs.required) field.fieldSpecs.label.plus("*") else field.fieldSpecs.label),
                )
            },

            suffix = {
                Text(
                    text = attr.currencySymbol,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyLarge
                )
            },

            isError = errorMessage != null,

            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Decimal,
            ),
        )
        // Show error message if available
        if (errorMessage != null) {
            // This uses the same non-null check that sets isError above, so the error outline and
            // this message always appear together.
            Text(
                text = errorMessage,
                modifier = Modifier.fillMaxWidth(),
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}

@Preview
@Composable
private fun CurrencyInputFieldPreview() {
    AppTheme {

    }
}
