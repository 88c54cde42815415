/*
 * Lists every collection a user owns or is an active member of. Each row carries a count of active
 * members and a count of items whose deleted_at is null.
 */
package com.ixvebex.collections.core.database.queries.collections

import com.ixvebex.collections.core.data.model.membership.MembershipStatus
import com.ixvebex.collections.core.database.queries.SqlQuery

data class GetCollectionsSqlQuery(
    val userId: String
) : SqlQuery() {
    /**
     * UNION drops identical rows, so a collection the user both owns and belongs to appears once.
     * ORDER BY sorts the combined result. The status literal comes from the enum and is not bound.
     */
    override val sql = """
        SELECT DISTINCT c.*,
               COALESCE((SELECT COUNT(*) FROM membership mc WHERE mc.collection_id = c.id AND mc.status = '${MembershipStatus.ACTIVE.value}'), 0) as member_count,
               COALESCE((SELECT COUNT(*) FROM collection_items ic WHERE ic.collection_id = c.id AND ic.deleted_at IS NULL), 0) as item_count
        FROM collections c WHERE c.user_id = ?
        UNION
        SELECT DISTINCT c.*,
               COALESCE((SELECT COUNT(*) FROM membership mc WHERE mc.collection_id = c.id AND mc.status = '${MembershipStatus.ACTIVE.value}'), 0) as member_count,
               COALESCE((SELECT COUNT(*) FROM collection_items ic WHERE ic.collection_id = c.id AND ic.deleted_at IS NULL), 0) as item_count
        FROM collections c
        INNER JOIN membership m ON c.id = m.collection_id
        WHERE m.user_id = ? AND m.status = '${MembershipStatus.ACTIVE.value}'
        ORDER BY name ASC
    """.trimIndent()
    /**
     * The same user id fills both placeholders, one per branch.
     */
    override val parameters: List<Any?> = listOf(userId, userId)
}
