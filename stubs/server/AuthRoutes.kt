// Part of the Supabase stand-in server (see StandInServer.kt): the GoTrue auth endpoints that supabase-kt
// calls under /auth/v1: email and anonymous sign-up, password sign-in, token refresh, current user, sign-out.
// New accounts are confirmed at once, so sign-up returns a session.
package server

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject
import java.time.Instant

object AuthRoutes : Routes {
    private const val MIN_PASSWORD_LENGTH = 6
    private val emailPattern = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")

    override fun register(server: StandInServer) {
        server.route("POST", "/auth/v1/signup", ::signUp)
        server.route("POST", "/auth/v1/token", ::token)
        server.route("GET", "/auth/v1/user", ::currentUser)
        server.route("POST", "/auth/v1/logout", ::signOut)
    }


    private fun signUp(call: Call): Reply {
        val email = call.json.text("email")
        val password = call.json.text("password")
        val users = call.server.users
        // No email and no password: an anonymous sign-in.
        if (email == null && password == null) return session(users.startSession(users.create(null, null)!!))
        if (email == null || !emailPattern.matches(email)) {
            return Reply.error(400, "email_address_invalid", "Unable to validate email address: invalid format")
        }
        if (password == null || password.length < MIN_PASSWORD_LENGTH) {
            return Reply.json(
                buildJsonObject {
                    put("code", 422)
                    put("error_code", "weak_password")
                    put("msg", "Password should be at least $MIN_PASSWORD_LENGTH characters.")
                    putJsonObject("weak_password") { put("reasons", buildJsonArray { add(JsonPrimitive("length")) }) }
                },
                422,
            )
        }
        val user = users.create(email, password)
            ?: return Reply.error(422, "user_already_exists", "User already registered")
        return session(users.startSession(user))
    }

    private fun token(call: Call): Reply {
        val users = call.server.users
        return when (call.query["grant_type"]) {
            "password" -> {
                // Only an email is read here; GoTrue's password grant also accepts a phone number.
                val user = call.json.text("email")?.let { users.byEmail(it) }
                if (user == null || !user.checkPassword(call.json.text("password").orEmpty())) {
                    Reply.error(400, "invalid_credentials", "Invalid login credentials")
                } else {
                    session(users.startSession(user))
                }
            }
            "refresh_token" -> call.json.text("refresh_token")?.let { users.refresh(it) }?.let(::session)
                ?: Reply.error(400, "refresh_token_not_found", "Invalid Refresh Token: Refresh Token Not Found")
            else -> Reply.error(400, "validation_failed", "Unsupported grant type")
        }
    }

    private fun currentUser(call: Call): Reply =
        call.user?.let { Reply.json(userJson(it)) } ?: Reply.error(403, "bad_jwt", "Invalid or expired JWT")

    private fun signOut(call: Call): Reply {
        val token = call.bearer ?: return Reply.error(401, "no_authorization", "This endpoint requires a Bearer token")
        return if (call.server.users.signOut(token, call.query["scope"] ?: "global")) {
            Reply.noContent()
        } else {
            Reply.error(403, "session_not_found", "Session from session_id claim in JWT does not exist")
        }
    }

    private fun session(session: StandInSession): Reply = Reply.json(
        buildJsonObject {
            put("access_token", session.accessToken)
            put("token_type", "bearer")
            put("expires_in", session.expiresAt - Instant.now().epochSecond)
            put("expires_at", session.expiresAt)
            put("refresh_token", session.refreshToken)
            put("user", userJson(session.user))
        },
    )

    /**
     * GoTrue's user object also carries an identities list, which this stub leaves out.
     */
    fun userJson(user: StandInUser): JsonObject = buildJsonObject {
        val provider = if (user.isAnonymous) "anonymous" else "email"
        put("id", user.id)
        put("aud", "authenticated")
        put("role", "authenticated")
        put("email", user.email.orEmpty())
        put("phone", "")
        if (!user.isAnonymous) put("email_confirmed_at", user.createdAt)
        put("created_at", user.createdAt)
        put("updated_at", user.lastSignInAt)
        put("last_sign_in_at", user.lastSignInAt)
        putJsonObject("app_metadata") {
            put("provider", provider)
            put("providers", buildJsonArray { add(JsonPrimitive(provider)) })
        }
        putJsonObject("user_metadata") {}
        put("is_anonymous", user.isAnonymous)
    }
}
