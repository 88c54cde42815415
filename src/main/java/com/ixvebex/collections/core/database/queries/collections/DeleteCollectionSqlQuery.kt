/*
 * Describes a delete of one collection by its id.
 */
package com.ixvebex.collections.core.database.queries.collections

import com.ixvebex.collections.core.database.queries.SqlQuery

data class DeleteCollectionSqlQuery(
    val collectionId: String,
    val userId: String
) : SqlQuery() {
    /**
     * Requiring user_id as well means a call by a non-owner matches zero rows.
     */
    override val sql = "DELETE FROM collections WHERE id = ? AND user_id = ?"
    override val parameters: List<Any?> = listOf(collectionId, userId)
}
