/*
 * Renders the editor controls for a text field's attributes: a multiline switch, a default-text
 * input and a unique switch, stacked with 16dp gaps. It holds no state of its own. Each control
 * reads the passed FieldTypeText.Attr and reports an edit by calling onAttributesChange with a
 * copy that differs in one property, so the caller must store that value and pass it back before
 * the change appears. A null default text shows as an empty box, and clearing the box stores null
 * rather than "". The input allows unlimited lines only while multiline is on.
 */
package com.ixvebex.collections.ui.field.attributes

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.ixvebex.collections.R
import com.ixvebex.collections.core.components.AppOutlinedTextField
import com.ixvebex.collections.core.components.AppSwitch
import com.ixvebex.collections.core.data.model.field.types.FieldAttributes
import com.ixvebex.collections.core.data.model.field.types.FieldTypeText
import com.ixvebex.collections.core.theme.AppTheme

/**
 * Attributes section for text fields.
 * Multiline toggle, default text and unique toggle.
 */
@Composable
fun TextAttributesSection(
    attributes: FieldTypeText.Attr,
    onAttributesChange: (FieldAttributes) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The caller's modifier is applied only to this outer Column, and the rows build fresh
    // modifiers.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // Multiline toggle
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the labels whatever width the switch leaves, so a long description
            // wraps instead of pushing the switch aside.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = stringResource(R.string.text_multiline_label),
                    style = MaterialTheme.typography.bodyLarge,
                    color = MaterialTheme.colorScheme.onSurface,
                )
                Text(
                    text = stringResource(R.string.text_multiline_description),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // The copy starts from the attributes of the current composition, so default text and
            // unique keep the values last passed in.
            AppSwitch(
                checked = attributes.multiline,
                onCheckedChange = { onAttributesChange(attributes.copy(multiline = it)) },
            )
        }

        // Default text
        AppOutlinedTextField(
            value = attributes.defaultText ?: "",
            onValueChange = {
                onAttributesChange(attributes.copy(defaultText = it.ifEmpty { null }))
            },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.text_default_label)) },
            maxLines = if (attributes.multiline) Int.MAX_VALUE else 1,
            minLines = 1,
        )

        // Unique toggle
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Same layout as the multiline row: the text takes the remaining width and the switch
            // sits at the end.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = stringResource(R.string.text_unique_label),
                    style = MaterialTheme.typography.bodyLarge,
                    color = MaterialTheme.colorScheme.onSurface,
                )
                Text(
                    text = stringResource(R.string.text_unique_description),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // Only unique changes in the copy; multiline and default text are carried over
            // unchanged.
            AppSwitch(
                checked = attributes.unique,
                onCheckedChange = { onAttributesChange(attributes.copy(unique = it)) },
            )
        }
    }
}

@Preview(
    name = "Text Attributes Section - Light",
    showBackground = true,
    showSystemUi = false,
)
/**
 * The night preview combines the night flag with the normal UI type to render the dark theme.
 */
@Preview(
    name = "Text Attributes Section - Night",
    showBackground = true,
    showSystemUi = false,
    uiMode = android.content.res.Configuration.UI_MODE_NIGHT_YES or android.content.res.Configuration.UI_MODE_TYPE_NORMAL,
)
@Composable
private fun TextAttributesSectionPreview() {
    // AppTheme supplies the typography and color scheme that the section reads through
    // MaterialTheme.
    AppTheme {
        // Sample values have both switches off and no default text, and the callback ignores
        // edits, so the controls in the preview stay fixed.
        TextAttributesSection(
            attributes = FieldTypeText.Attr(
                multiline = false,
                defaultText = null,
                unique = false,
            ),
            onAttributesChange = {},
        )
    }
}
