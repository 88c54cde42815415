/*
 * Describes a parameterized update of one user_settings row's value and updated_at, selected by
 * id.
 */
package com.ixvebex.collections.core.database.queries.usersettings

import com.ixvebex.collections.core.database.queries.SqlQuery

data class UpdateSettingSqlQuery(
    val id: String,
    val valueJson: String,
    val updatedAt: String,
) : SqlQuery() {

    override val sql = "UPDATE user_settings SET value = ?, updated_at = ? WHERE id = ?"

    /**
     * Order follows the placeholders: value, updated_at, then id.
     */
    override val parameters = listOf(
        valueJson,
        updatedAt,
        id
    )

}
