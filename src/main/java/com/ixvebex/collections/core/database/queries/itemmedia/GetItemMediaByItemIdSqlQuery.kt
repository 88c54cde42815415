/*
 * Fetches the media attached directly to an item, leaving out rows that carry an owner type, such
 * as folder media.
 */
package com.ixvebex.collections.core.database.queries.itemmedia

import com.ixvebex.collections.core.database.queries.SqlQuery

data class GetItemMediaByItemIdSqlQuery(
    val itemId: String,
) : SqlQuery() {
    /**
     * A NULL or an empty owner_type both count as no owner, and ties in sort_index are ordered by
     * created_at.
     */
    override val sql: String =
        "SELECT id, collection_id, item_id, owner_type, field_id, path, is_primary, sort_index, created_by, created_at " +
            "FROM item_media " +
            "WHERE item_id = ? AND (owner_type IS NULL OR owner_type = '') " +
            "ORDER BY sort_index, created_at"

    override val parameters: List<Any?> = listOf(itemId)
}
