/*
 * Deletes every folders row whose id equals the given value, which is passed as the only bound
 * parameter.
 */
package com.ixvebex.collections.core.database.queries.folders

import com.ixvebex.collections.core.database.queries.SqlQuery

data class DeleteFolderSqlQuery(
    val id: String
) : SqlQuery() {
    override val sql: String = "DELETE FROM folders WHERE id = ?"
    override val parameters: List<Any?> = listOf(id)
}
