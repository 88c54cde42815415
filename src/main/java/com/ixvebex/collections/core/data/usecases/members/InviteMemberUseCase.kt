/*
 * Invites a member by email for the signed-in user on the IO dispatcher, refusing the user's own
 * email and otherwise asking the repository to create the member. Failures become localized
 * messages: one database error code means the email was not found, anything else gives a generic
 * error.
 */
package com.ixvebex.collections.core.data.usecases.members

import com.ixvebex.collections.R
import com.ixvebex.collections.core.auth.IAuthManager
import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.data.model.Member
import com.ixvebex.collections.core.data.repositories.MembershipRepository
import com.ixvebex.collections.core.utils.getString
import io.github.jan.supabase.postgrest.exception.PostgrestRestException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class InviteMemberUseCase(private val membershipRepository: MembershipRepository,
                          private val authManager: IAuthManager) {

    suspend operator fun invoke(email: String, alias: String?): Result<Member> {
        return try {
            withContext(Dispatchers.IO) {
                val currentUser = authManager.getCurrentUser()
                // The comparison ignores case, and a user without an email never matches, so the
                // invite goes ahead.
                if (currentUser.email?.equals(email, ignoreCase = true) == true) {
                    //can't add self
                    Result.Error(RuntimeException(getString(R.string.member_cannot_add_self)))
                } else {
                    val invitedMember = membershipRepository.createMemberByEmail(email = email, alias = alias)
                    Result.Success(invitedMember)
                }
            }
        } catch (exception: PostgrestRestException) {
            exception.printStackTrace()
            // Only code P0002 gets the not-found message; any other Postgrest failure shows the
            // generic text.
            if (exception.code == "P0002") {
                Result.Error(RuntimeException(getString(R.string.member_email_not_found)))
            } else {
                Result.Error(RuntimeException(getString(R.string.error_generic)))
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
            // The original exception is only printed; the caller gets the generic message.
            Result.Error(RuntimeException(getString(R.string.error_generic)))
        }
    }
}
