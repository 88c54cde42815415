/*
 * Carries one field value for an item and field, with a nullable slot for each value kind.
 */
package com.ixvebex.collections.core.backup

internal data class FieldValueInsert(
    val id: String,
    val itemId: String,
    val fieldId: String,
    val valueText: String?,
    val valueNumber: Double?,
    val valueDate: String?,
    val valueBool: Boolean?,
    val optionId: String?,
    val createdAt: String
)
