/*
 * Wraps the Supabase auth client as a singleton. The client's session status stream becomes an
 * app-wide AuthState flow, and the object also offers email, anonymous and sign-out calls. The
 * status mapping is the only writer of cachedUserInfo and the Sentry user, so getCurrentUser
 * returns whatever the flow last processed.
 */
package com.ixvebex.collections.core.auth

import android.util.Log

import com.ixvebex.collections.appScope
import com.ixvebex.collections.core.data.analytics.AppAnalytics
import com.ixvebex.collections.core.database.SupabaseClient

import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.providers.builtin.Email
import io.github.jan.supabase.auth.status.SessionStatus
import io.github.jan.supabase.auth.user.UserInfo
import io.sentry.Sentry
import io.sentry.protocol.User

import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.stateIn

object AuthManager : IAuthManager {

    private val auth = SupabaseClient.client.auth

    /**
     * Set only inside the authState mapping. Cleared on NotAuthenticated and left unchanged on
     * Initializing.
     */
    private var cachedUserInfo: UserInfo? = null

    /**
     * Eagerly started in appScope with Loading as the first value. Collection begins when the
     * object is created, and later subscribers get the latest state.
     */
    override val authState: StateFlow<AuthState> = auth.sessionStatus
        .mapNotNull { status ->
            Log.d("auth", "SessionStatus: ${status::class.simpleName}")

            // An error while mapping one status is logged and becomes null, which mapNotNull
            // drops. The state flow then keeps its previous value instead of failing.
            try {
            when (status) {
                is SessionStatus.Authenticated -> {
                    val user = status.session.user
                    cachedUserInfo = user
                    // A session without a user counts as signed out, and cachedUserInfo has
                    // already been set to null.
                    if (user != null) {
                        Sentry.setUser(User().apply { this.id = user.id })
                        AuthState.Authenticated(createAuthUser(user.id, user.email))
                    } else {
                        AuthState.Unauthenticated
                    }
                }

                is SessionStatus.NotAuthenticated -> {
                    cachedUserInfo = null
                    Sentry.setUser(null)
                    AuthState.Unauthenticated
                }

                is SessionStatus.Initializing -> {
                    AuthState.Loading
                }

                is SessionStatus.RefreshFailure -> {
                    // Fall back to the locally stored session
                    val session = auth.sessionManager.loadSession()
                    // With a stored session the user stays signed in offline. Without one the
                    // state becomes Loading and the case is logged.
                    if (session != null) {
                        val user = session.user
                        cachedUserInfo = user
                        AuthState.OfflineAuthenticated(createAuthUser(user!!.id, user.email))
                    } else {
                        AppAnalytics.logException("authState", RuntimeException("RefreshFailure and session is null"))
                        AuthState.Loading
                    }
                }
            }
            } catch (e: CancellationException) {
                // Rethrown so that cancelling appScope stops the flow instead of being logged as
                // an error.
                throw e
            } catch (e: Exception) {
                AppAnalytics.logException("authState", e)
                null
            }
        }
        .catch { e -> AppAnalytics.logException("authState", e) }
        .stateIn(appScope, SharingStarted.Eagerly, AuthState.Loading)

    private fun createAuthUser(id: String, email: String?): AuthUser {
        return AuthUser(
            id = id,
            email = email,
            isAnonymous = email.isNullOrBlank()
        )
    }

    override suspend fun signIn(email: String, password: String): AuthUser {
        auth.signInWith(Email) {
            this.email = email
            this.password = password
        }

        // signInWith returns no user here, so the user is read from the client afterwards, and a
        // missing user becomes AuthenticationFailed.
        val user = auth.currentUserOrNull()
            ?: throw AuthError.AuthenticationFailed

        return createAuthUser(user.id, user.email)
    }

    override suspend fun signUp(email: String, password: String): AuthUser {
        val user = auth.signUpWith(Email) {
            this.email = email
            this.password = password
        } ?: throw AuthError.SignUpFailed

        return createAuthUser(user.id, user.email)
    }

    override suspend fun signInAnonymously(): AuthUser {
        auth.signInAnonymously()

        val user = auth.currentUserOrNull()
            ?: throw AuthError.AuthenticationFailed

        return createAuthUser(user.id, user.email)
    }

    override suspend fun signOut() {
        auth.signOut()
    }

    /**
     * Reads the cache filled by authState rather than the client, so it reflects the last session
     * status the flow processed.
     */
    override fun getCurrentUser(): AuthUser {
        val user = cachedUserInfo
            ?: throw AuthError.Unauthenticated

        return createAuthUser(user.id, user.email)
    }
}
