/*
 * Builds a DELETE that removes the members row whose id matches the one bound parameter.
 */
package com.ixvebex.collections.core.database.queries.members

import com.ixvebex.collections.core.database.queries.SqlQuery

data class DeleteMemberSqlQuery(val memberId: String) : SqlQuery() {
    override val sql = "DELETE FROM members WHERE id = ?"
    override val parameters: List<Any?> = listOf(memberId)
}
