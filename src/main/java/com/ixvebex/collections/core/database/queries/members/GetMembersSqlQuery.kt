/*
 * Builds a SELECT of every member with the given owner_id, returned sorted by email.
 */
package com.ixvebex.collections.core.database.queries.members

import com.ixvebex.collections.core.database.queries.SqlQuery

data class GetMembersSqlQuery(val ownerId: String) : SqlQuery() {
    override val sql = "SELECT * FROM members WHERE owner_id = ? ORDER BY email"
    override val parameters: List<Any?> = listOf(ownerId)
}
