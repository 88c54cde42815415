/*
 * Builds an UPDATE that sets a new path and timestamp on the item_media row matched by id.
 */
package com.ixvebex.collections.core.database.queries.itemmedia

import com.ixvebex.collections.core.database.queries.SqlQuery

data class UpdateItemMediaPathSqlQuery(
    private val mediaId: String,
    private val path: String,
    private val updatedAt: String,
) : SqlQuery() {
    override val sql: String =
        // language=SQL
        """
        UPDATE item_media 
        SET path = ?, 
            created_at = ?
        WHERE id = ?
        """.trimIndent()

    /**
     * The order follows the placeholders: path, then the timestamp, then the id for WHERE.
     */
    override val parameters: List<Any?> =
        listOf(path, updatedAt, mediaId)
}
