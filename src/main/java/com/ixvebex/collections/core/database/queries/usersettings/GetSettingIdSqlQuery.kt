/*
 * Fetches the id of a user's setting for one key; LIMIT 1 returns at most one row even if
 * duplicates exist.
 */
package com.ixvebex.collections.core.database.queries.usersettings

import com.ixvebex.collections.core.database.queries.SqlQuery

data class GetSettingIdSqlQuery(
    val userId: String,
    val key: String
) : SqlQuery() {
    override val sql = "SELECT id FROM user_settings WHERE user_id = ? AND key = ? LIMIT 1"
    override val parameters: List<Any?> = listOf(userId, key)
}
