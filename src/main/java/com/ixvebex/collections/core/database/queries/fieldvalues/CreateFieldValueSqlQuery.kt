/*
 * Builds a fixed, parameterized INSERT for one collection_field_values row, with every column
 * value taken from the constructor.
 */
package com.ixvebex.collections.core.database.queries.fieldvalues

import com.ixvebex.collections.core.database.queries.SqlQuery

/**
 * Query to insert a field value
 */
data class CreateFieldValueSqlQuery(
    val id: String,
    val createdAt: String,
    val collectionItemId: String,
    val fieldId: String,
    val valueText: String?,
    val valueNumber: Double?,
    val valueDate: String?,
    val valueBool: Boolean?,
    val collectionId: String,
    val optionId: String? = null
) : SqlQuery() {

    /**
     * Ten placeholders, one per listed column, filled by position from parameters.
     */
    override val sql = "INSERT INTO collection_field_values (" +
            "id, created_at, collection_item_id, field_id, " +
            "value_text, value_number, value_date, value_bool, " +
            "collection_id, option_id) " +
            "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"

    /**
     * Order must match the column list in sql; unused value columns and a missing optionId stay
     * null here.
     */
    override val parameters: List<Any?> = listOf(
        id, createdAt, collectionItemId, fieldId,
        valueText, valueNumber, valueDate, valueBool,
        collectionId, optionId
    )
}
