/*
 * Holds the settings that define one field: label, type, attributes, an optional system key, a
 * required flag (default false) and sort position.
 */
package com.ixvebex.collections.core.data.model.field

import com.ixvebex.collections.core.data.model.field.types.FieldAttributes
import com.ixvebex.collections.core.data.model.field.types.FieldType

data class FieldSpecs(
    val label: String,
    val fieldType: FieldType,
    val fieldAttributes: FieldAttributes,
    val systemKey: String? = null,
    val required: Boolean = false,
    val orderIndex: Long = 0
)
