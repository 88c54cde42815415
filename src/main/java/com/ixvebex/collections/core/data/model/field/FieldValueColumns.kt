/*
 * Groups the nullable value columns; each defaults to null, so callers set only what applies.
 */
package com.ixvebex.collections.core.data.model.field

data class FieldValueColumns(
    val valueText: String? = null,
    val valueNumber: Double? = null,
    val valueDate: String? = null,
    val valueBool: Boolean? = null,
    val optionId: String? = null
)
