// Part of the Supabase stand-in server (see StandInServer.kt): its users and their sessions, kept in memory
// while the server runs. Other route sets look users up here (by access token, id or email).
package server

import java.security.MessageDigest
import java.security.SecureRandom
import java.time.Instant
import java.util.Base64
import java.util.UUID

class StandInUser(
    val id: String,
    val email: String?,
    private val salt: String,
    private val passwordHash: String?,
    val createdAt: String,
) {
    val isAnonymous: Boolean get() = email == null
    var lastSignInAt: String = createdAt
    fun checkPassword(password: String) = passwordHash != null && passwordHash == UserStore.hash(salt, password)
}

class StandInSession(val user: StandInUser, val accessToken: String, val refreshToken: String, val expiresAt: Long)

class UserStore {
    private val users = mutableListOf<StandInUser>()
    private val sessions = mutableListOf<StandInSession>()

    /** Access tokens live this long (seconds); the client refreshes them before they run out. */
    val sessionSeconds = 3600L

    @Synchronized
    fun byEmail(email: String): StandInUser? = users.firstOrNull { it.email.equals(email, ignoreCase = true) }

    @Synchronized
    fun byId(id: String): StandInUser? = users.firstOrNull { it.id == id }

    /** Adds a user; a null email makes an anonymous one. Returns null when the email is already taken. */
    @Synchronized
    fun create(email: String?, password: String?): StandInUser? {
        if (email != null && byEmail(email) != null) return null
        val salt = token()
        val user = StandInUser(UUID.randomUUID().toString(), email?.lowercase(), salt, password?.let { hash(salt, it) }, now())
        users.add(user)
        return user
    }

    @Synchronized
    fun startSession(user: StandInUser): StandInSession {
        user.lastSignInAt = now()
        // Both tokens are random opaque strings, whereas GoTrue issues a signed JWT as the access
        // token.
        return StandInSession(user, token(), token(), Instant.now().epochSecond + sessionSeconds).also { sessions.add(it) }
    }

    @Synchronized
    fun userForAccessToken(token: String): StandInUser? =
        sessions.firstOrNull { it.accessToken == token && it.expiresAt > Instant.now().epochSecond }?.user

    /** Swaps a refresh token for a new session; the old one is spent. Null when the token is unknown. */
    @Synchronized
    fun refresh(refreshToken: String): StandInSession? {
        // A second use of the same refresh token always gets null here, whereas GoTrue by default
        // still accepts a just-spent refresh token within a short reuse interval.
        val old = sessions.firstOrNull { it.refreshToken == refreshToken } ?: return null
        sessions.remove(old)
        return startSession(old.user)
    }

    /** Ends the session of [accessToken]: scope "local" that one, "others" the user's other ones, else all. */
    @Synchronized
    fun signOut(accessToken: String, scope: String): Boolean {
        val current = sessions.firstOrNull { it.accessToken == accessToken } ?: return false
        sessions.removeAll {
            it.user == current.user && when (scope) {
                "local" -> it == current
                "others" -> it != current
                else -> true
            }
        }
        return true
    }

    companion object {
        private val random = SecureRandom()
        fun token(): String = ByteArray(24).also { random.nextBytes(it) }
            .let { Base64.getUrlEncoder().withoutPadding().encodeToString(it) }
        /**
         * A salted SHA-256 hex digest, not the bcrypt hash GoTrue stores, so only checkPassword in
         * this class can compare it.
         */
        fun hash(salt: String, password: String): String = MessageDigest.getInstance("SHA-256")
            .digest((salt + password).toByteArray()).joinToString("") { "%02x".format(it) }
        fun now(): String = Instant.now().toString()
    }
}
