/*
 * Draws a quantity spinner for a form field: a centred label, a minus button, a numeric text box
 * and a plus button in one row, then an optional error line. The caller owns all state. The text
 * box shows uiState.text, and the buttons compare uiState.value with the field's min and max to
 * decide whether they are enabled. Each edit or button press only calls back to the caller, so the
 * caller must update uiState before anything on screen changes.
 */
package com.ixvebex.collections.ui.item.inputs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.ixvebex.collections.core.components.AppOutlinedTextField
import com.ixvebex.collections.core.data.model.field.Field
import com.ixvebex.collections.core.data.model.field.types.FieldTypeQuantity
import com.ixvebex.collections.core.theme.AppTheme
import com.ixvebex.collections.ui.field.NumberFieldUiState
import java.math.BigDecimal

/**
 * The label gets a trailing asterisk when the field is required. The callbacks do not change any
 * state here, so the caller must apply them for a new value or text to appear.
 */
@Composable
fun QuantityInputField(
    field: Field,
    uiState: NumberFieldUiState,
    onTextChange: (String) -> Unit,
    onIncrement: () -> Unit,
    onDecrement: () -> Unit,
    errorMessage: String? = null,
    modifier: Modifier = Modifier
) {
    // This cast is unchecked, so a field whose attributes are not FieldTypeQuantity.Attr throws
    // ClassCastException during composition.
    val fieldAttr = field.fieldSpecs.fieldAttributes as FieldTypeQuantity.Attr
    // The value may be null, and a null value disables the minus button.
    val currentValue = uiState.value

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Label
        Text(
            text = if (field.fieldSpecs.required) "${field.fieldSpecs.label}*" else field.fieldSpecs.label,
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentSize(Alignment.Center),
            style = MaterialTheme.typography.bodyLarge,
            color = MaterialTheme.colorScheme.onSurface
        )

        // Spinner Row
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 4.dp)
                .wrapContentSize(Alignment.Center),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Decrement button
            val canDecrement = currentValue != null && currentValue > BigDecimal.valueOf(fieldAttr.min)
            // BigDecimal's > compares by value, so 2.0 and 2 count as equal. With min 0, a value
            // of 0 disables this button and a value of 1 enables it.
            FilledIconButton(
                onClick = onDecrement,
                modifier = Modifier.size(40.dp),
                enabled = canDecrement,
                colors = IconButtonDefaults.filledIconButtonColors(
                    containerColor = MaterialTheme.colorScheme.primary
                )
            ) {
                Text("-")
            }

            // Text field for manual input
            AppOutlinedTextField(
                value = uiState.text,
                onValueChange = onTextChange,
                modifier = Modifier.width(100.dp),
                textStyle = MaterialTheme.typography.titleMedium.copy(
                    textAlign = TextAlign.Center
                ),
                isError = errorMessage != null,
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Number
                )
            )

            // Increment button; always enabled when no maximum is set
            val canIncrement = fieldAttr.max?.let { currentValue != null && currentValue < BigDecimal.valueOf(it) } != false
            // When a max is set, a null value also disables this button. With max 10, a value of
            // 10 gives false and disables it, and 9 gives true. With no max, let yields null, and
            // null != false is true.
            FilledIconButton(
                onClick = onIncrement,
                modifier = Modifier.size(40.dp),
                enabled = canIncrement,
                colors = IconButtonDefaults.filledIconButtonColors(
                    containerColor = MaterialTheme.colorScheme.primary
                )
            ) {
                Text("+")
            }
        }

        // Error message
        if (errorMessage != null) {
            // This uses the same condition that sets isError on the text box, so the red border
            // and the message appear together.
            Text(
                text = errorMessage,
                modifier = Modifier.fillMaxWidth(),
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}

/**
 * The theme wraps no content, so this preview shows an empty background rather than the field.
 */
@Preview(showBackground = true)
@Composable
private fun QuantityInputFieldPreview() {
    AppTheme {
    }
}
