package com.ixvebex.collections.core.database.queries.fieldvalues

import com.ixvebex.collections.core.database.queries.SqlQuery

/**
 * Query to get all option-based field values of an item's field
 */
data class GetFieldValueOptionIdsSqlQuery(
    val collectionItemId: String,
    val fieldId: String
) : SqlQuery() {

    /**
     * Rows with a null option_id are excluded, so only option-based values are returned, together
     * with their row ids.
     */
    override val sql = "SELECT id, option_id FROM collection_field_values " +
            "WHERE collection_item_id = ? AND field_id = ? " +
            "AND option_id IS NOT NULL"

    override val parameters: List<Any> = listOf(collectionItemId, fieldId)
}
