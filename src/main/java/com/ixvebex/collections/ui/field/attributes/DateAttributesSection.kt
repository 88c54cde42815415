/*
 * Renders one switch row bound to the date type's defaultNow attribute and reports each toggle as
 * a whole new attributes object, so the caller owns the state and must pass it back.
 */
package com.ixvebex.collections.ui.field.attributes

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.ixvebex.collections.R
import com.ixvebex.collections.core.data.model.field.types.FieldAttributes
import com.ixvebex.collections.core.data.model.field.types.FieldTypeDate

/** Attributes section for date fields: whether new items start with today's date. */
@Composable
fun DateAttributesSection(
    attributes: FieldTypeDate.Attr,
    onAttributesChange: (FieldAttributes) -> Unit,
) {
    // The copy changes only defaultNow. The switch shows the new position only once the caller
    // recomposes with the updated attributes.
    AttributeSwitchRow(
        label = stringResource(R.string.default_value),
        description = stringResource(R.string.date_default_now_description),
        checked = attributes.defaultNow,
        onCheckedChange = { onAttributesChange(attributes.copy(defaultNow = it)) },
    )
}
