/*
 * Deletes a member by id on the IO dispatcher and reports the outcome as a Result rather than
 * throwing.
 */
package com.ixvebex.collections.core.data.usecases.members

import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.data.repositories.MembershipRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DeleteMemberUseCase(private val membershipRepository: MembershipRepository) {

    suspend operator fun invoke(memberId: String): Result<Unit> {
        return try {
            withContext(Dispatchers.IO) {
                membershipRepository.deleteMember(memberId)
                Result.Success(Unit)
            }
        } catch (exception: Exception) {
            // Any Exception thrown while deleting is handed back unchanged inside Result.Error.
            Result.Error(exception)
        }
    }
}
