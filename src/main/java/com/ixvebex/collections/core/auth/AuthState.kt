/*
 * Models the auth lifecycle: loading, signed out, signed in online, or signed in offline.
 */
package com.ixvebex.collections.core.auth

sealed class AuthState {
    data object Loading : AuthState()
    data object Unauthenticated : AuthState()
    data class Authenticated(val user: AuthUser) : AuthState()

    data class OfflineAuthenticated(val user: AuthUser) : AuthState()
}
