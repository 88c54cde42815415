/*
 * Deletes one user's setting under one key, matching both columns so other users' settings with
 * that key remain.
 */
package com.ixvebex.collections.core.database.queries.usersettings

import com.ixvebex.collections.core.database.queries.SqlQuery

data class DeleteSettingSqlQuery(
    val userId: String,
    val key: String
) : SqlQuery() {
    override val sql = "DELETE FROM user_settings WHERE user_id = ? AND key = ?"
    override val parameters: List<Any?> = listOf(userId, key)
}
