/*
 * Deletes every collection_items row whose id is in itemIds, with one placeholder per id. For
 * example, three ids give IN (?,?,?).
 */
package com.ixvebex.collections.core.database.queries.items

import com.ixvebex.collections.core.database.queries.SqlQuery

data class DeleteItemsSqlQuery(
    val itemIds: List<String>,
) : SqlQuery() {

    override val sql = """
        DELETE FROM collection_items
        WHERE id IN (${itemIds.joinToString(",") { "?" }})
    """.trimIndent()

    override val parameters: List<Any> = itemIds

}
