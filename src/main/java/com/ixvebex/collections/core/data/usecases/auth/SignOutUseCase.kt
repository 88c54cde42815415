/*
 * Clears local preferences and then signs out on the IO dispatcher, returning the outcome as a
 * Result instead of throwing.
 */
package com.ixvebex.collections.core.data.usecases.auth

import com.ixvebex.collections.core.auth.IAuthManager
import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.data.repositories.PreferencesManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SignOutUseCase(
    private val authManager: IAuthManager,
    private val preferencesManager: PreferencesManager
) {
    suspend operator fun invoke(): Result<Unit> {
        return try {
            withContext(Dispatchers.IO) {
                // Clear local preferences before signing out
                preferencesManager.clearAll()
                // If signOut throws, the preferences are already cleared but the caller still
                // receives Result.Error with that exception.
                authManager.signOut()
                Result.Success(Unit)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Result.Error(e)
        }
    }
}
