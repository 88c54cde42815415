// Part of the Supabase stand-in server (see StandInServer.kt): the database functions the app calls through
// PostgREST (`POST /rest/v1/rpc/<name>`) for teams, plans and analytics. They work on rows this server keeps
// in memory beside its users: the `members` rows the owners add (in the sync store, SyncRoutes.kt, which
// syncs them to the devices), each user's beta flag and the counts the app reports. add_member(_email, _alias) adds the registered user with that email to the caller's team
// (P0002 when there is none); has_any_membership() tells whether the caller is on someone's team;
// get_beta() reads the caller's beta flag (false unless a test sets it); analytics_set_counts stores counts.
package server

import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import java.util.Collections
import java.util.UUID
import java.util.WeakHashMap

/** The team rows of one server. */
class TeamRows {
    val betaUserIds: MutableSet<String> = Collections.synchronizedSet(mutableSetOf())
    /** user id to (collections, items), as last reported. */
    val counts: MutableMap<String, Pair<Int, Int>> = Collections.synchronizedMap(mutableMapOf())
}

private val teamRows = Collections.synchronizedMap(WeakHashMap<StandInServer, TeamRows>())
val StandInServer.team: TeamRows get() = teamRows.getOrPut(this) { TeamRows() }

object TeamRoutes : Routes {
    override fun register(server: StandInServer) {
        server.rpc("add_member", ::addMember)
        server.rpc("has_any_membership") { call -> signedIn(call) { user -> bool(call.server.sync.table("members").values.any { it.text("user_id") == user.id }) } }
        server.rpc("get_beta") { call -> signedIn(call) { user -> bool(user.id in call.server.team.betaUserIds) } }
        server.rpc("analytics_set_counts", ::setCounts)
    }

    private fun bool(value: Boolean) = Reply(200, value.toString())

    /** A PostgREST error: the client reads code and message into its exception. */
    private fun pgError(status: Int, code: String, message: String) = Reply.json(
        buildJsonObject {
            put("code", code)
            put("message", message)
            put("details", JsonNull)
            put("hint", JsonNull)
        },
        status,
    )

    private fun signedIn(call: Call, work: (StandInUser) -> Reply): Reply =
        call.user?.let(work) ?: pgError(401, "42501", "permission denied: not signed in")

    private fun addMember(call: Call): Reply = signedIn(call) { owner ->
        val email = call.json.text("_email")?.trim().orEmpty()
        val invitee = call.server.users.byEmail(email)
            ?: return@signedIn pgError(400, "P0002", "No user found with email $email")
        val rows = call.server.sync.table("members")
        synchronized(rows) {
            if (rows.values.any { it.text("owner_id") == owner.id && it.text("user_id") == invitee.id }) {
                return@signedIn pgError(409, "23505", "duplicate key value violates unique constraint \"members_owner_user\"")
            }
            val row = buildJsonObject {
                put("id", UUID.randomUUID().toString())
                put("owner_id", owner.id)
                put("user_id", invitee.id)
                put("email", invitee.email)
                put("alias", call.json.text("_alias"))
                put("created_at", UserStore.now())
            }
            rows[row.text("id")!!] = row
            Reply.json(row)
        }
    }

    private fun setCounts(call: Call): Reply = signedIn(call) { user ->
        val userId = call.json.text("p_user_id")
        if (userId != user.id) return@signedIn pgError(403, "42501", "permission denied for user $userId")
        val collections = call.json["p_collections"]?.jsonPrimitive?.intOrNull ?: 0
        val items = call.json["p_items"]?.jsonPrimitive?.intOrNull ?: 0
        call.server.team.counts[user.id] = collections to items
        Reply.noContent()
    }
}
