package com.ixvebex.collections.core.database.queries.fieldvalues

import com.ixvebex.collections.core.database.queries.SqlQuery

/**
 * Query to delete a field value by item ID and field ID
 */
data class DeleteFieldValueSqlQuery(
    val collectionItemId: String,
    val fieldId: String
) : SqlQuery() {

    /**
     * Removes every row for this item and field pair, including any option rows.
     */
    override val sql = "DELETE FROM collection_field_values " +
            "WHERE collection_item_id = ? AND field_id = ?"

    override val parameters: List<Any> = listOf(collectionItemId, fieldId)
}
