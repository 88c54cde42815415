/*
 * Validates email and password locally, then registers through the auth manager on the IO
 * dispatcher and returns a Result, turning failures into AuthError values.
 */
package com.ixvebex.collections.core.auth

import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.utils.EmailValidator
import io.github.jan.supabase.auth.exception.AuthErrorCode
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SignUpUseCase(private val authManager: IAuthManager) {
    suspend operator fun invoke(email: String, password: String): Result<AuthUser> {
        if (!EmailValidator.isValid(email)) {
            return Result.Error(AuthError.InvalidEmail)
        }
        // Short passwords map to InvalidPassword here, whereas sign-in reports PasswordTooWeak for
        // the same length check.
        if (password.length < 6) {
            return Result.Error(AuthError.InvalidPassword)
        }
        return try {
            val user = withContext(Dispatchers.IO) { authManager.signUp(email, password) }
            Result.Success(user)
        } catch (e: CancellationException) {
            // Rethrown so coroutine cancellation propagates rather than becoming a sign-up error.
            throw e
        } catch (e: Throwable) {
            Result.Error(
                e.toAuthError(
                    fallback = AuthError.SignUpFailed,
                    overrides = SIGN_UP_ERROR_OVERRIDES
                )
            )
        }
    }

    private companion object {
        /**
         * Maps both the user-already-exists and email-exists error codes to
         * EmailAlreadyRegistered, passed to toAuthError with SignUpFailed as its fallback.
         */
        private val SIGN_UP_ERROR_OVERRIDES = mapOf(
            AuthErrorCode.UserAlreadyExists to AuthError.EmailAlreadyRegistered,
            AuthErrorCode.EmailExists to AuthError.EmailAlreadyRegistered
        )
    }
}
