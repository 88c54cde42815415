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
import com.ixvebex.collections.core.data.model.field.types.FieldTypeNumber
import com.ixvebex.collections.core.theme.AppTheme
import com.ixvebex.collections.ui.field.NumberFieldUiState

/**
 * Number field input
 *
 * @param field the field of ui input to display
 * @param uiState the current state of the input
 * @param onTextChange callback for when text change
 * @param errorMessage a displayed error message
 * @param modifier modifier applied to the surrounding column
 */
@Composable
fun NumberInputField(
    field: Field,
    uiState: NumberFieldUiState,
    onTextChange: (String) -> Unit,
    errorMessage: String? = null,
    modifier: Modifier = Modifier,
) {
    // The cast throws ClassCastException unless the field's attributes are FieldTypeNumber.Attr,
    // so callers must pass only number fields.
    val attr = field.fieldSpecs.fieldAttributes as FieldTypeNumber.Attr

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        // A precision above zero selects the decimal keyboard; zero or less gets the plain number
        // keyboard.
        AppOutlinedTextField(
            value = uiState.text,
            onValueChange = onTextChange,
            modifier = Modifier.fillMaxWidth(),
            label = {
                var str = if (field.fieldSpecs.required) "${field.fieldSpecs.label}*" else field.fieldSpecs.label

                // include the unit into the field name if there is one
                if (attr.unit != null) {
                    // The unit follows the required marker, so a required "Weight" with unit "kg"
                    // is labelled "Weight* (kg)".
                    str += " (${attr.unit})"
                }
                Text(str)
            },
            keyboardOptions = KeyboardOptions(keyboardType = if (attr.precision > 0) KeyboardType.Decimal else KeyboardType.Number),
            isError = errorMessage != null,
        )

        // A non-null message both turns the text field into its error state and adds this line
        // below it.
        if (errorMessage != null) {
            // show the error message
            Text(
                text = errorMessage,
                modifier = Modifier.fillMaxWidth(),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.error
            )
        }
    }
}

@Preview(showBackground = true)
@Composable
private fun NumberInputFieldPreview() {
    AppTheme {
    }
}
