/*
 * Selects all fields of one collection, sorted by order_index ascending so rows come back in their
 * stored ordering.
 */
package com.ixvebex.collections.core.database.queries.fields

import com.ixvebex.collections.core.database.queries.SqlQuery

data class GetFieldsSqlQuery(
    val collectionId: String
) : SqlQuery() {
    override val sql = "SELECT * FROM collection_fields WHERE collection_id = ? ORDER BY order_index ASC"
    
    override val parameters: List<Any?> = listOf(collectionId)
}
