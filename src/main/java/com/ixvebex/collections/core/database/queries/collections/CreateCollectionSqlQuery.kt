/*
 * Describes a parameterized insert of one collection row, passing values separately from the SQL
 * text.
 */
package com.ixvebex.collections.core.database.queries.collections

import com.ixvebex.collections.core.database.queries.SqlQuery

data class CreateCollectionSqlQuery(
    val id: String,
    val userId: String,
    val name: String,
    val createdAt: String,
    val updatedAt: String,
    val color: String?,
    val emoji: String?
) : SqlQuery() {
    override val sql = "INSERT INTO collections (id, user_id, name, created_at, updated_at, color, emoji) VALUES (?, ?, ?, ?, ?, ?, ?)"

    /**
     * Values bind by position, so this order must match the column list; color and emoji may bind
     * null.
     */
    override val parameters: List<Any?> = listOf(id, userId, name, createdAt, updatedAt, color, emoji)
}
