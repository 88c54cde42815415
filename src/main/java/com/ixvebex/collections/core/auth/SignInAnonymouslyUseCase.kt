/*
 * Signs in anonymously on the IO dispatcher, wrapping the user in Result.Success or any thrown
 * Exception in Result.Error.
 */
package com.ixvebex.collections.core.auth

import com.ixvebex.collections.core.common.Result
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SignInAnonymouslyUseCase(private val authManager: IAuthManager) {
    suspend operator fun invoke(): Result<AuthUser> = try {
        withContext(Dispatchers.IO) {
            Result.Success(authManager.signInAnonymously())
        }
    } catch (e: Exception) {
        Result.Error(e)
    }
}
