/*
 * Holds the definition of one template field: its label, type, attributes and required flag.
 */
package com.ixvebex.collections.core.data.model.template

import com.ixvebex.collections.core.data.model.field.types.FieldAttributes
import com.ixvebex.collections.core.data.model.field.types.FieldType

data class TemplateFieldSpec(
    val labelRes: Int,
    val fieldType: FieldType,
    val fieldAttributes: FieldAttributes,
    val required: Boolean = false,
    val dropdownOptions: List<String> = emptyList(),
)
