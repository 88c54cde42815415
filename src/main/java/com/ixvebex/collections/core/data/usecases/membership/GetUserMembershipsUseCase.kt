package com.ixvebex.collections.core.data.usecases.membership

import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.data.model.membership.Membership
import com.ixvebex.collections.core.data.repositories.MembershipRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Use case to get all memberships for a user
 */
class GetUserMembershipsUseCase(
    private val membershipRepository: MembershipRepository
) {
    suspend operator fun invoke(userId: String): Result<List<Membership>> = try {
        withContext(Dispatchers.IO) {
            // Use the direct method from membershipRepository to get all memberships for the user
            val userMemberships = membershipRepository.getMembershipsByUserId(userId)

            Result.Success(userMemberships)
        }
    } catch (e: Exception) {
        // Any exception from the repository call is returned as Result.Error rather than thrown,
        // so callers must check the result.
        Result.Error(e)
    }
}
