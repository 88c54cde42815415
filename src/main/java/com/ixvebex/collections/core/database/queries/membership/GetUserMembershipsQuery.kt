/*
 * Lists one user's membership rows with the name of each row's collection attached.
 */
package com.ixvebex.collections.core.database.queries.membership

import com.ixvebex.collections.core.database.queries.SqlQuery

data class GetUserMembershipsQuery(val userId: String) : SqlQuery() {
    /**
     * The inner join drops memberships whose collection row no longer exists.
     */
    override val sql = "SELECT m.*, c.name as collection_name FROM membership m INNER JOIN collections c ON m.collection_id = c.id WHERE m.user_id = ?"
    override val parameters: List<Any?> = listOf(userId)
}
