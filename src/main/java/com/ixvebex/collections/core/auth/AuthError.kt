/*
 * Lists the failures of sign-in, sign-up and session lookup as singleton exceptions, so callers
 * can match each case.
 */
package com.ixvebex.collections.core.auth

sealed class AuthError : Exception() {

    object InvalidEmail : AuthError()
    object InvalidPassword : AuthError()
    object PasswordTooWeak : AuthError()
    object PasswordsDoNotMatch : AuthError()
    object GooglePlayServicesMissing : AuthError()
    object NetworkError : AuthError()
    object EmailAlreadyRegistered : AuthError()
    object AuthenticationFailed : AuthError()
    object GoogleSignInFailed : AuthError()

    /**
     * Thrown by getCurrentUser when no user is cached.
     */
    object Unauthenticated : AuthError()
    object SignUpFailed : AuthError()

}
