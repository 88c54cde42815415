package com.ixvebex.collections.ui.field.attributes

import androidx.compose.runtime.Composable
import com.ixvebex.collections.core.data.model.field.types.FieldAttributes
import com.ixvebex.collections.core.data.model.field.types.FieldTypeColor

/** Attributes section for colour fields: the type has no settings, so nothing is shown. */
@Suppress("UNUSED_PARAMETER")
@Composable
fun ColorAttributesSection(
    attributes: FieldTypeColor.Attr,
    onAttributesChange: (FieldAttributes) -> Unit,
) {
}
