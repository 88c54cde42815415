/*
 * Builds a parameterized insert of one membership row, binding each constructor value to a
 * placeholder instead of splicing it into the SQL text.
 */
package com.ixvebex.collections.core.database.queries.membership

import com.ixvebex.collections.core.database.queries.SqlQuery

data class CreateMembershipSqlQuery(
    val id: String,
    val collectionId: String,
    val userId: String,
    val role: String,
    val status: String,
    val inviterId: String?,
    val createdAt: String,
    val memberEmail: String,
    val ownerEmail: String
) : SqlQuery() {
    override val sql = "INSERT INTO membership (id, collection_id, user_id, role, status, inviter_id, created_at, member_email, owner_email) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)"
    /**
     * Order must match the column list above; a null inviterId binds a null inviter_id.
     */
    override val parameters: List<Any?> = listOf(id, collectionId, userId, role, status, inviterId, createdAt, memberEmail, ownerEmail)
}
