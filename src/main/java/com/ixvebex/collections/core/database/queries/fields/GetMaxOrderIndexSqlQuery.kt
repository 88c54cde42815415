/*
 * Reads the highest order_index among a collection's fields as max_order.
 */
package com.ixvebex.collections.core.database.queries.fields

import com.ixvebex.collections.core.database.queries.SqlQuery

data class GetMaxOrderIndexSqlQuery(
    val collectionId: String
) : SqlQuery() {
    /**
     * COALESCE turns an empty collection's NULL maximum into -1, so max_order plus one is 0; with
     * fields at 0 to 2 it is 3.
     */
    override val sql = "SELECT COALESCE(MAX(order_index), -1) as max_order FROM collection_fields WHERE collection_id = ?"
    
    override val parameters: List<Any?> = listOf(collectionId)
}
