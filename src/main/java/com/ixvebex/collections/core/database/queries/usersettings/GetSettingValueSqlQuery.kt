/*
 * Reads the stored value of a user's setting for one key, at most one row; no row comes back when
 * the key is absent.
 */
package com.ixvebex.collections.core.database.queries.usersettings

import com.ixvebex.collections.core.database.queries.SqlQuery

data class GetSettingValueSqlQuery(
    val userId: String,
    val key: String
) : SqlQuery() {
    override val sql = "SELECT value FROM user_settings WHERE user_id = ? AND key = ? LIMIT 1"
    override val parameters: List<Any?> = listOf(userId, key)
}
