/*
 * Reads and writes collection memberships and owner-managed members. Local reads take the SQL and
 * parameters from query objects built by the *SqlQuery factory methods. They run them against the
 * BrileFen database held by BaseRepository and map each row column by column into a model. The
 * factories are public, so callers can build create or delete queries without this class running
 * them. Adding a member by email instead calls the remote "add_member" RPC.
 */
package com.ixvebex.collections.core.data.repositories

import com.brilefen.BrileFenDatabase
import com.brilefen.db.getString
import com.brilefen.db.getStringOptional
import com.ixvebex.collections.core.auth.IAuthManager
import com.ixvebex.collections.core.data.model.Member
import com.ixvebex.collections.core.data.model.membership.Membership
import com.ixvebex.collections.core.data.model.membership.MembershipStatus
import com.ixvebex.collections.core.data.model.membership.Role
import com.ixvebex.collections.core.database.SupabaseClient
import com.ixvebex.collections.core.database.brilefen.BrileFenClient
import com.ixvebex.collections.core.database.queries.members.DeleteMemberSqlQuery
import com.ixvebex.collections.core.database.queries.members.GetMemberByIdSqlQuery
import com.ixvebex.collections.core.database.queries.members.GetMembersSqlQuery
import com.ixvebex.collections.core.database.queries.membership.CreateMembershipSqlQuery
import com.ixvebex.collections.core.database.queries.membership.DeleteUserMembershipsQuery
import com.ixvebex.collections.core.database.queries.membership.GetUserMembershipsQuery
import com.ixvebex.collections.core.utils.uuid

import io.github.jan.supabase.postgrest.postgrest

import java.time.Instant

import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * The database defaults to the shared BrileFenClient instance and is passed to BaseRepository,
 * which supplies the brileFenDb used below.
 */
class MembershipRepository(
    private val authManager: IAuthManager,
    brileFenDb: BrileFenDatabase = BrileFenClient.database
) : BaseRepository(brileFenDb) {

    /**
     * Returns whatever Member the RPC response decodes to. A response of another shape makes
     * decodeAs throw instead of returning.
     */
    suspend fun createMemberByEmail(email: String, alias: String?): Member =
        SupabaseClient.client.postgrest.rpc(
            "add_member",
            buildJsonObject {
                put("_email", email.trim())
                // Both values are trimmed, so surrounding whitespace never reaches the server. A
                // null alias stays null and is sent as a JSON null.
                put("_alias", alias?.trim())
            }
        ).decodeAs<Member>()

    fun getMembershipsByUserIdSqlQuery(userId: String): GetUserMembershipsQuery =
        GetUserMembershipsQuery(userId)

    fun createCollectionMemberSqlQuery(
        collectionId: String,
        userId: String,
        role: Role,
        status: MembershipStatus = MembershipStatus.ACTIVE,
        inviterId: String? = null,
        memberEmail: String,
        ownerEmail: String
    ): CreateMembershipSqlQuery {
        // This only builds the insert and writes nothing. createdAt is the current instant as
        // ISO-8601 UTC text, and uuid() gives each call a fresh id. Calling it twice therefore
        // yields two distinct rows if both queries are run.
        val timestamp = Instant.now().toString()
        return CreateMembershipSqlQuery(
            id = uuid(),
            collectionId = collectionId,
            userId = userId,
            role = role.value,
            status = status.value,
            inviterId = inviterId,
            createdAt = timestamp,
            memberEmail = memberEmail,
            ownerEmail = ownerEmail
        )
    }
    /**
     * Returns one Membership per row the query yields, or an empty list when the user has none.
     */
    suspend fun getMembershipsByUserId(userId: String): List<Membership> {
        val query = getMembershipsByUserIdSqlQuery(userId)
        return brileFenDb.getAll(
            sql = query.sql,
            parameters = query.parameters
        ) {
            // fromString can return null. An unrecognised role falls back to VIEWER and an
            // unrecognised status to ACTIVE, so a bad value in the stored row never drops the
            // membership.
            val role = Role.fromString(it.getString("role"))
            val status = MembershipStatus.fromString(it.getString("status"))

            Membership(
                id = it.getString("id"),
                collectionId = it.getString("collection_id"),
                userId = it.getString("user_id"),
                role = role ?: Role.VIEWER,
                status = status ?: MembershipStatus.ACTIVE,
                inviterId = it.getStringOptional("inviter_id"),
                createdAt = it.getString("created_at"),
                memberEmail = it.getString("member_email"),
                ownerEmail = it.getString("owner_email"),
                collectionName = it.getString("collection_name")
            )
        }
    }

    fun getMembersSqlQuery(ownerId: String): GetMembersSqlQuery =
        GetMembersSqlQuery(ownerId)

    fun deleteMemberSqlQuery(memberId: String): DeleteMemberSqlQuery =
        DeleteMemberSqlQuery(memberId)

    fun getMemberByIdSqlQuery(memberId: String): GetMemberByIdSqlQuery =
        GetMemberByIdSqlQuery(memberId)

    /**
     * Each row becomes a Member. alias is the only column read as optional, so a null in any other
     * column fails the mapping.
     */
    suspend fun getMembers(ownerId: String): List<Member> {
        val query = getMembersSqlQuery(ownerId)
        return brileFenDb.getAll(
            sql = query.sql,
            parameters = query.parameters
        ) {
            Member(
                id = it.getString("id"),
                ownerId = it.getString("owner_id"),
                userId = it.getString("user_id"),
                email = it.getString("email"),
                alias = it.getStringOptional("alias"),
                createdAt = it.getString("created_at")
            )
        }
    }

    suspend fun getMemberById(memberId: String): Member? {
        val query = getMemberByIdSqlQuery(memberId)
        // getOptional with the nullable return type gives null when the id matches no row, instead
        // of throwing.
        return brileFenDb.getOptional(
            sql = query.sql,
            parameters = query.parameters
        ) {
            Member(
                id = it.getString("id"),
                ownerId = it.getString("owner_id"),
                userId = it.getString("user_id"),
                email = it.getString("email"),
                alias = it.getStringOptional("alias"),
                createdAt = it.getString("created_at")
            )
        }
    }

    suspend fun deleteMember(memberId: String) {
        val query = deleteMemberSqlQuery(memberId)
        // The single delete is wrapped in a list because writeTransaction takes a batch of
        // queries.
        writeTransaction(listOf(query))
    }

    /**
     * Like the other factories, this returns the query for a caller to run. Nothing is deleted
     * here.
     */
    fun deleteMembershipsByUserIdSqlQuery(userId: String): DeleteUserMembershipsQuery =
        DeleteUserMembershipsQuery(userId)
}
