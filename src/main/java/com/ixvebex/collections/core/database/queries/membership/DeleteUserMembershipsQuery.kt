/*
 * Deletes every membership row of one user, binding the user id to the single placeholder.
 */
package com.ixvebex.collections.core.database.queries.membership

import com.ixvebex.collections.core.database.queries.SqlQuery

data class DeleteUserMembershipsQuery(val userId: String) : SqlQuery() {
    override val sql = "DELETE FROM membership WHERE user_id = ?"
    override val parameters: List<Any?> = listOf(userId)
}
