/*
 * Replaces one user's memberships with a new set by collecting SQL queries into a list and passing
 * that list to the repository's writeTransaction. The delete query comes first, followed by one
 * active membership insert per selected collection, with the current user recorded as inviter. The
 * work runs on the IO dispatcher, and any exception is returned as Result.Error.
 */
package com.ixvebex.collections.core.data.usecases.membership

import com.ixvebex.collections.core.auth.IAuthManager
import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.data.model.membership.MembershipStatus
import com.ixvebex.collections.core.data.model.membership.Role
import com.ixvebex.collections.core.data.repositories.MembershipRepository
import com.ixvebex.collections.core.database.queries.SqlQuery
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Use case to update memberships
 */
class UpdateMembershipsUseCase(
    private val membershipRepository: MembershipRepository,
    private val authManager: IAuthManager
    ) {
        suspend operator fun invoke(memberUserId: String, memberEmail: String, selectedCollections: Map<String, Role>): Result<Unit> {
            return try {
                withContext(Dispatchers.IO) {
                    val currentUser = authManager.getCurrentUser()
                    // A current user without an email is recorded with an empty ownerEmail.
                    val currentUserEmail = currentUser.email ?: ""
                    val list: MutableList<SqlQuery> = mutableListOf()
                    // The delete goes first so the inserts replace old memberships instead of
                    // adding to them; with an empty map, only the delete is sent and the user is
                    // left with no memberships.
                    list.add(membershipRepository.deleteMembershipsByUserIdSqlQuery(memberUserId))

                    // Each entry maps a collection id to a role, so two entries give three queries
                    // in total.
                    selectedCollections.forEach { collection ->
                        list.add(membershipRepository.createCollectionMemberSqlQuery(
                                collectionId = collection.key,
                                userId = memberUserId,
                                role = collection.value,
                                status = MembershipStatus.ACTIVE,
                                inviterId = currentUser.id,
                                memberEmail = memberEmail,
                                ownerEmail = currentUserEmail
                            ))
                    }

                    // The queries are only collected above and are sent together here.
                    membershipRepository.writeTransaction(list)

                    Result.Success(Unit)
                }
            } catch (e: Exception) {
                Result.Error(e)
            }
        }
}
