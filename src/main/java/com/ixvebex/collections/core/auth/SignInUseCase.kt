/*
 * Validates email and password locally, then signs in on the IO dispatcher and wraps the outcome
 * in a Result.
 */
package com.ixvebex.collections.core.auth

import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.utils.EmailValidator
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SignInUseCase(private val authManager: IAuthManager) {
    suspend operator fun invoke(email: String, password: String): Result<AuthUser> {
        if (!EmailValidator.isValid(email)) {
            return Result.Error(AuthError.InvalidEmail)
        }
        // Passwords shorter than six characters, such as a five-character one, fail as
        // PasswordTooWeak without calling the auth manager.
        if (password.length < 6) {
            return Result.Error(AuthError.PasswordTooWeak)
        }
        return try {
            val user = withContext(Dispatchers.IO) { authManager.signIn(email, password) }
            Result.Success(user)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            Result.Error(e.toAuthError(AuthError.AuthenticationFailed))
        }
    }
}
