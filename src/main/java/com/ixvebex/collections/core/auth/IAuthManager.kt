package com.ixvebex.collections.core.auth

import kotlinx.coroutines.flow.StateFlow

interface IAuthManager {
    /**
     * A StateFlow always holds a value, so new collectors get the current state at once.
     */
    val authState: StateFlow<AuthState>
    /** The signed-in user; throws [AuthError.Unauthenticated] when there is none. */
    fun getCurrentUser(): AuthUser
    suspend fun signUp(email: String, password: String): AuthUser
    suspend fun signIn(email: String, password: String): AuthUser
    suspend fun signOut()
    suspend fun signInAnonymously(): AuthUser
}
