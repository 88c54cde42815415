/*
 * Builds a DELETE that removes the item_media row with the given id; an unknown id deletes
 * nothing.
 */
package com.ixvebex.collections.core.database.queries.itemmedia

import com.ixvebex.collections.core.database.queries.SqlQuery

data class DeleteItemMediaSqlQuery(
    val id: String,
) : SqlQuery() {
    override val sql: String =
        "DELETE FROM item_media " +
            "WHERE id = ?"

    override val parameters: List<Any?> = listOf(id)
}
