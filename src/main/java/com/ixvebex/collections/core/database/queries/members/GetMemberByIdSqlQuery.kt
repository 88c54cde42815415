/*
 * Builds a SELECT of all columns for the members row that matches the bound id.
 */
package com.ixvebex.collections.core.database.queries.members

import com.ixvebex.collections.core.database.queries.SqlQuery

data class GetMemberByIdSqlQuery(val memberId: String) : SqlQuery() {
    override val sql = "SELECT * FROM members WHERE id = ?"
    override val parameters: List<Any?> = listOf(memberId)
}
