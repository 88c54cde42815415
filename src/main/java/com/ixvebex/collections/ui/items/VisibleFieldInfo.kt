/*
 * Immutable pairing of a field id with its display label and FieldType.
 */
package com.ixvebex.collections.ui.items

import com.ixvebex.collections.core.data.model.field.types.FieldType

data class VisibleFieldInfo(
    val fieldId: String,
    val label: String,
    val fieldType: FieldType,
)
