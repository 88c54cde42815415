/*
 * Lists only the collections the given user owns, most recently updated first, with counts of
 * active members and of items not soft-deleted.
 */
package com.ixvebex.collections.core.database.queries.collections

import com.ixvebex.collections.core.data.model.membership.MembershipStatus
import com.ixvebex.collections.core.database.queries.SqlQuery

data class GetOwnedCollectionsSqlQuery(
    val userId: String
) : SqlQuery() {
    /**
     * Memberships are not used to select rows here, so a collection shared with the user is not
     * returned.
     */
    override val sql = """
        SELECT c.*,
               COALESCE((SELECT COUNT(*) FROM membership mc WHERE mc.collection_id = c.id AND mc.status = '${MembershipStatus.ACTIVE.value}'), 0) as member_count,
               COALESCE((SELECT COUNT(*) FROM collection_items ic WHERE ic.collection_id = c.id AND ic.deleted_at IS NULL), 0) as item_count
        FROM collections c
        WHERE c.user_id = ?
        ORDER BY updated_at DESC
    """.trimIndent()
    override val parameters: List<Any?> = listOf(userId)
}
