/*
 * Renders a single-line outlined text input for a link-type field, with a link icon, a URI
 * keyboard, a label from the field's specs and an optional error line beneath it. The caller owns
 * the text: each edit goes to onValueChange and shows only once the caller passes the new value
 * back in.
 */
package com.ixvebex.collections.ui.item.inputs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Link
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.input.KeyboardType

import com.ixvebex.collections.core.components.AppOutlinedTextField
import com.ixvebex.collections.core.data.model.field.Field

@Composable
fun HyperlinkInputField(
    field: Field,
    value: String,
    onValueChange: (String) -> Unit,
    isError: Boolean = false,
    errorMessage: String? = null,
    focusRequester: FocusRequester? = null,
    modifier: Modifier = Modifier,
) {
    // The focus requester is attached only when one is given, so callers can move focus here in
    // code; either way the input fills the column's width.
    val fieldModifier = if (focusRequester != null) {
        Modifier.fillMaxWidth().focusRequester(focusRequester)
    } else {
        Modifier.fillMaxWidth()
    }

    // The caller's modifier goes on the Column, not the text field, so outside sizing or padding
    // wraps both the input and its error text.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        AppOutlinedTextField(
            value = value,
            onValueChange = onValueChange,
            singleLine = true,
            isError = isError,
            keyboardOptions = KeyboardOptions.Default.copy(
                keyboardType = KeyboardType.Uri,
            ),
            label = {
                Text(
                    text = if (field.fieldSpecs.required) {
                        "${field.fieldSpecs.label}*"
                    } else {
                        // Required fields get a trailing asterisk, so a required label "Website"
                        // shows as "Website*".
                        field.fieldSpecs.label
                    }
                )
            },
            leadingIcon = {
                Icon(
                    imageVector = Icons.Default.Link,
                    contentDescription = null,
                )
            },
            modifier = fieldModifier,
        )

        // The message appears only when isError is true and a message is given; isError alone is
        // only passed on to the text field.
        if (isError && errorMessage != null) {
            Text(
                text = errorMessage,
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodySmall,
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}
