/*
 * Renders an outlined text box for one text-type field, with an optional error line beneath it.
 * Every edit goes straight to the caller through onValueChange, so the caller holds the value and
 * the error state. The field's text attributes decide whether the box grows over several lines.
 */
package com.ixvebex.collections.ui.item.inputs

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.tooling.preview.Preview
import com.ixvebex.collections.core.components.AppOutlinedTextField
import com.ixvebex.collections.core.data.model.field.Field
import com.ixvebex.collections.core.data.model.field.FieldSpecs
import com.ixvebex.collections.core.data.model.field.types.FieldTypeText
import com.ixvebex.collections.core.theme.AppTheme

/**
 * Text input for text fields, single-line or multiline depending on the field attributes.
 */
@Composable
fun TextInputField(
    field: Field,
    value: String,
    onValueChange: (String) -> Unit,
    isError: Boolean = false,
    errorMessage: String? = null,
    focusRequester: FocusRequester? = null,
    modifier: Modifier = Modifier
) {
    // The cast assumes the field carries FieldTypeText.Attr; any other attribute type throws
    // ClassCastException here.
    val attr = field.fieldSpecs.fieldAttributes as FieldTypeText.Attr

    // The focus requester is attached only when one is supplied, so callers can move focus into
    // this box from code.
    val fieldModifier = if (focusRequester != null) {
        Modifier
            .fillMaxWidth()
            .focusRequester(focusRequester)
    } else {
        Modifier.fillMaxWidth()
    }

    Column(modifier = modifier) {
        // A required field shows an asterisk after its label, so "Title" becomes "Title*". A
        // multiline field gets unbounded maxLines; otherwise the box stays at one line.
        AppOutlinedTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = fieldModifier,
            label = {
                Text(text = if (field.fieldSpecs.required) "${field.fieldSpecs.label}*" else field.fieldSpecs.label)
            },
            isError = isError,
            maxLines = if (attr.multiline) Int.MAX_VALUE else 1,
            minLines = 1,
        )
        // The message line appears only when isError is set and a message is given. An error
        // without a message relies on the text box's isError alone.
        if (isError && errorMessage != null) {
            Text(
                text = errorMessage,
                modifier = Modifier.fillMaxWidth(),
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}

@Preview(showBackground = true)
@Composable
private fun TextInputFieldPreview() {
    AppTheme {
        // The preview shows a required text field with default attributes, an empty value and a
        // change handler that does nothing.
        TextInputField(
            field = Field(
                id = "title", collectionId = "",
                fieldSpecs = FieldSpecs(
                    label = "Title",
                    fieldType = FieldTypeText,
                    required = true,
                    fieldAttributes = FieldTypeText.Attr()
                ),
                createdAt = "", config = ""
            ),
            value = "",
            onValueChange = {})
    }
}
