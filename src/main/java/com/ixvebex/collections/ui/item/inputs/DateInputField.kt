/*
 * Shows an item's date field through AppDatePickerField, labelling it from the field's specs with
 * "*" appended when required, and using a localized hint as the placeholder. The value and each
 * change, including null, pass straight between the caller and the picker, so the caller holds the
 * state.
 */
package com.ixvebex.collections.ui.item.inputs

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview

import com.ixvebex.collections.R
import com.ixvebex.collections.core.components.AppDatePickerField
import com.ixvebex.collections.core.data.model.field.Field
import com.ixvebex.collections.core.theme.AppTheme

@Composable
fun DateInputField(
    field: Field,
    value: String?,
    onValueChange: (String?) -> Unit,
    isError: Boolean = false,
    errorMessage: String? = null,
    modifier: Modifier = Modifier
    ) {
    
    // isError and errorMessage are passed through separately, not derived from each other as in
    // the currency input.
    AppDatePickerField(
        value = value,
        onValueChange = onValueChange,
        label = if (field.fieldSpecs.required) field.fieldSpecs.label + "*" else field.fieldSpecs.label,
        modifier = modifier,
        placeholder = stringResource(R.string.date_select_hint),
        isError = isError,
        errorMessage = errorMessage
    )
}

@Preview
@Composable
private fun DateInputFieldPreview() {
    AppTheme {

    }
}
