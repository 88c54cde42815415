/*
 * Sets a new order_index on one field, identified by its id.
 */
package com.ixvebex.collections.core.database.queries.fields

import com.ixvebex.collections.core.database.queries.SqlQuery

data class UpdateFieldOrderSqlQuery(
    val fieldId: String,
    val orderIndex: Long
) : SqlQuery() {
    override val sql = "UPDATE collection_fields SET order_index = ? WHERE id = ?"
    
    /**
     * orderIndex comes first because the SET placeholder precedes the WHERE id placeholder.
     */
    override val parameters: List<Any?> = listOf(orderIndex, fieldId)
}
