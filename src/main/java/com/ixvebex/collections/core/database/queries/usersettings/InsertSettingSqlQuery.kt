/*
 * Inserts a new setting row with a caller-supplied id and timestamp; it never updates an existing
 * row for the same user and key.
 */
package com.ixvebex.collections.core.database.queries.usersettings

import com.ixvebex.collections.core.database.queries.SqlQuery

data class InsertSettingSqlQuery(
    val id: String,
    val userId: String,
    val key: String,
    val valueJson: String,
    val updatedAt: String
) : SqlQuery() {
    override val sql = "INSERT INTO user_settings (id, user_id, key, value, updated_at) VALUES (?, ?, ?, ?, ?)"
    /**
     * valueJson fills the value column; the order follows the column list.
     */
    override val parameters: List<Any?> = listOf(id, userId, key, valueJson, updatedAt)
}
