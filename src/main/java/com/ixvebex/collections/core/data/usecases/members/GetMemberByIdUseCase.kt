/*
 * Loads one member by id on the IO dispatcher and wraps it in a Result, treating a missing member
 * as an error.
 */
package com.ixvebex.collections.core.data.usecases.members

import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.data.model.Member
import com.ixvebex.collections.core.data.repositories.MembershipRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GetMemberByIdUseCase(private val membershipRepository: MembershipRepository) {

    suspend operator fun invoke(memberId: String): Result<Member> {
        return try {
            withContext(Dispatchers.IO) {
                // A null from the repository becomes NoSuchElementException, so the catch below
                // returns it as Result.Error like any failed lookup.
                val member = membershipRepository.getMemberById(memberId)
                    ?: throw NoSuchElementException("No member with id $memberId")

                Result.Success(member)
            }
        } catch (exception: Exception) {
            Result.Error(exception)
        }
    }
}
