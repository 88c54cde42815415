/*
 * Renders one switch row bound to the boolean type's defaultValue attribute and reports each
 * toggle as a whole new attributes object, so the caller owns the state and must pass the updated
 * attributes back in.
 */
package com.ixvebex.collections.ui.field.attributes

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.ixvebex.collections.R
import com.ixvebex.collections.core.data.model.field.types.FieldAttributes
import com.ixvebex.collections.core.data.model.field.types.FieldTypeBoolean

/** Attributes section for yes/no fields: the value new items start with. */
@Composable
fun BooleanAttributesSection(
    attributes: FieldTypeBoolean.Attr,
    onAttributesChange: (FieldAttributes) -> Unit,
) {
    // The copy keeps every other attribute and changes only defaultValue. Nothing is stored here,
    // so the switch moves only after the caller feeds the new attributes back.
    AttributeSwitchRow(
        label = stringResource(R.string.default_value),
        description = stringResource(R.string.boolean_default_description),
        checked = attributes.defaultValue,
        onCheckedChange = { onAttributesChange(attributes.copy(defaultValue = it)) },
    )
}
