package com.ixvebex.collections.core.data.usecases.members

import com.ixvebex.collections.core.auth.IAuthManager
import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.data.model.Member
import com.ixvebex.collections.core.data.repositories.MembershipRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GetMembersUseCase(private val membershipRepository: MembershipRepository, private val authManager: IAuthManager) {

    suspend operator fun invoke(): Result<List<Member>> {
        return try {
            withContext(Dispatchers.IO) {
                // The signed-in user's id is used as the owner id, so only that user's members
                // are listed. A failure reading the user also gives Result.Error.
                val ownerId = authManager.getCurrentUser().id
                val members = membershipRepository.getMembers(ownerId)

                Result.Success(members)
            }
        } catch (exception: Exception) {
            Result.Error(exception)
        }
    }
}
