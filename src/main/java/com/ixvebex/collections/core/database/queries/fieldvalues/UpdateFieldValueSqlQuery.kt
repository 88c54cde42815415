/*
 * Builds one UPDATE that rewrites every value column of a single field-value row, found by item id
 * and field id, and hands it on through the shared sql and parameters pair.
 */
package com.ixvebex.collections.core.database.queries.fieldvalues

import com.ixvebex.collections.core.database.queries.SqlQuery

/**
 * SQL query data class for updating a field value.
 */
data class UpdateFieldValueSqlQuery(
    val collectionItemId: String,
    val fieldId: String,
    val valueText: String?,
    val valueNumber: Double?,
    val valueDate: String?,
    val valueBool: Boolean?,
    val optionId: String? = null
) : SqlQuery() {
    override val sql: String = "UPDATE collection_field_values SET value_text = ?, value_number = ?, value_date = ?, value_bool = ?, option_id = ? WHERE collection_item_id = ? AND field_id = ?"
    
    /**
     * Order must follow the placeholders: the five SET values first, then the two WHERE keys.
     */
    override val parameters: List<Any?> = listOf(
        valueText,
        valueNumber,
        valueDate,
        valueBool,
        optionId,
        collectionItemId,
        fieldId
    )
}
