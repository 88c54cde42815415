/*
 * Builds a parameterized INSERT that adds one item_media row; a null ownerType or fieldId stores
 * NULL in that column.
 */
package com.ixvebex.collections.core.database.queries.itemmedia

import com.ixvebex.collections.core.database.queries.SqlQuery

data class CreateItemMediaSqlQuery(
    val id: String,
    val collectionId: String,
    val itemId: String,
    val ownerType: String?,
    val fieldId: String?,
    val path: String,
    val isPrimary: Boolean,
    val sortIndex: Long,
    val createdBy: String,
    val createdAt: String,
) : SqlQuery() {
    override val sql: String =
        "INSERT INTO item_media (id, collection_id, item_id, owner_type, field_id, path, is_primary, sort_index, created_by, created_at) " +
            "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"

    /**
     * The order must match the column list above one for one, or values are written into the wrong
     * columns.
     */
    override val parameters: List<Any?> =
        listOf(id, collectionId, itemId, ownerType, fieldId, path, isPrimary, sortIndex, createdBy, createdAt)
}
