/*
 * Deletes the rows of one item's field whose option_id is among the given IDs.
 */
package com.ixvebex.collections.core.database.queries.fieldvalues

import com.ixvebex.collections.core.database.queries.SqlQuery

/**
 * Query to delete specific option-based field values
 */
data class DeleteFieldValuesByOptionIdsSqlQuery(
    val collectionItemId: String,
    val fieldId: String,
    val optionIds: List<String>
) : SqlQuery() {

    /**
     * Three option IDs give IN (?,?,?).
     */
    override val sql = "DELETE FROM collection_field_values " +
            "WHERE collection_item_id = ? AND field_id = ? " +
            "AND option_id IN (${optionIds.joinToString(",") { "?" }})"

    /**
     * Item and field IDs fill the first two placeholders, and the option IDs fill the rest in list
     * order.
     */
    override val parameters: List<Any> = listOf(collectionItemId, fieldId) + optionIds
}
