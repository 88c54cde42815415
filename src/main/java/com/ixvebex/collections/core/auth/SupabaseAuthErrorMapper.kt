/*
 * Converts failures from Supabase auth calls into the app's AuthError values, checking the
 * throwable's type first and, for REST errors, the error code.
 */
package com.ixvebex.collections.core.auth

import io.github.jan.supabase.auth.exception.AuthErrorCode
import io.github.jan.supabase.auth.exception.AuthRestException
import io.github.jan.supabase.auth.exception.AuthWeakPasswordException
import java.io.IOException

/**
 * Several server codes share one app error: UserNotFound and EmailNotConfirmed both become
 * AuthenticationFailed, and rate limits count as NetworkError.
 */
private val defaultAuthErrorMappings = mapOf(
    AuthErrorCode.InvalidCredentials to AuthError.AuthenticationFailed,
    AuthErrorCode.UserNotFound to AuthError.AuthenticationFailed,
    AuthErrorCode.EmailNotConfirmed to AuthError.AuthenticationFailed,
    AuthErrorCode.UserAlreadyExists to AuthError.EmailAlreadyRegistered,
    AuthErrorCode.EmailExists to AuthError.EmailAlreadyRegistered,
    AuthErrorCode.RequestTimeout to AuthError.NetworkError,
    AuthErrorCode.OverRequestRateLimit to AuthError.NetworkError,
    AuthErrorCode.HookTimeout to AuthError.NetworkError,
    AuthErrorCode.HookTimeoutAfterRetry to AuthError.NetworkError,
    AuthErrorCode.EmailAddressInvalid to AuthError.InvalidEmail,
    AuthErrorCode.WeakPassword to AuthError.PasswordTooWeak,
)

/**
 * An AuthError passes through unchanged, so mapping twice is harmless. A caller override wins over
 * the default for the same code, and a REST error with no code or an unmapped code yields
 * fallback.
 */
internal fun Throwable.toAuthError(
    fallback: AuthError,
    overrides: Map<AuthErrorCode, AuthError> = emptyMap(),
): AuthError = when (this) {
    is AuthError -> this
    is AuthWeakPasswordException -> AuthError.PasswordTooWeak
    is AuthRestException ->
        errorCode
            ?.let { code -> overrides[code] ?: defaultAuthErrorMappings[code] }
            ?: fallback
    is IOException -> AuthError.NetworkError
    else -> fallback
}
