/*
 * Describes an update of a collection's name, timestamp, color and emoji.
 */
package com.ixvebex.collections.core.database.queries.collections

import com.ixvebex.collections.core.database.queries.SqlQuery

data class UpdateCollectionSqlQuery(
    val name: String,
    val updatedAt: String,
    val color: String?,
    val emoji: String?,
    val collectionId: String,
    val userId: String
) : SqlQuery() {
    /**
     * The user_id condition makes the update affect zero rows when the caller does not own the
     * collection.
     */
    override val sql = "UPDATE collections SET name = ?, updated_at = ?, color = ?, emoji = ? WHERE id = ? AND user_id = ?"
    override val parameters: List<Any?> = listOf(name, updatedAt, color, emoji, collectionId, userId)
}
