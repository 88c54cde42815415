/*
 * Shows one full-width, single-line text field for a hyperlink field's default text, and reports
 * each edit upward as a copy of the attributes through onAttributesChange. The field is
 * controlled: it shows only what attributes holds, so the caller must pass the new value back for
 * typed text to appear.
 */
package com.ixvebex.collections.ui.field.attributes

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.ixvebex.collections.core.components.AppOutlinedTextField
import com.ixvebex.collections.core.data.model.field.types.FieldAttributes
import com.ixvebex.collections.core.data.model.field.types.FieldTypeHyperlink

@Composable
fun HyperlinkAttributesSection(
    attributes: FieldTypeHyperlink.Attr,
    onAttributesChange: (FieldAttributes) -> Unit,
    modifier: Modifier = Modifier
) {
    // The handler below is remembered against both the callback and the attributes, so each copy
    // starts from the latest attributes rather than a stale one.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {

        // An empty input clears the default text
        val onValueChange = remember(onAttributesChange, attributes) {
            { text: String ->
                onAttributesChange(attributes.copy(defaultText = text.ifEmpty { null }))
            }
        }

        // A null default shows as an empty box, matching how the handler stores empty input as
        // null.
        AppOutlinedTextField(
            value = attributes.defaultText ?: "",
            onValueChange = onValueChange,
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Default text") },
            singleLine = true
        )

    }
}
