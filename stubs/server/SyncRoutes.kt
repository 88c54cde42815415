// Part of the Supabase stand-in server (see StandInServer.kt): a stand-in for the sync service between the app's
// local database and the backend, which can't be had here. It keeps the synced tables' rows in memory (the
// `members` rows that add_member writes live in the same store). A signed-in user (Authorization: Bearer <access
// token>) uploads the queued local changes with `POST /sync/upload` and a body {"batch": [{"op", "type", "id",
// "data"}, ...]}: PUT upserts the row by id with its data, PATCH merges its data into the row, DELETE removes it.
// `GET /sync/download` answers {"<table>": [rows]} with every row that user may see: their own collections and
// those a membership row gives them, every row of those collections, the membership rows of their own or of the
// collections they own, the members rows where they are the owner or the member, and their own settings and
// collection preferences. Starting the routes points the app's sync endpoint setting at this server.
package server

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.util.Collections
import java.util.WeakHashMap

/** The synced rows of one server: table name to (id to row). */
class SyncRows {
    private val tables = mutableMapOf<String, MutableMap<String, JsonObject>>()

    @Synchronized
    fun table(name: String): MutableMap<String, JsonObject> = tables.getOrPut(name) { Collections.synchronizedMap(linkedMapOf()) }

    @Synchronized
    fun apply(op: String, type: String, id: String, data: JsonObject?) {
        val rows = table(type)
        when (op) {
            "PUT" -> rows[id] = JsonObject(data.orEmpty() + ("id" to JsonPrimitive(id)))
            "PATCH" -> rows[id] = JsonObject(rows[id].orEmpty() + data.orEmpty() + ("id" to JsonPrimitive(id)))
            "DELETE" -> rows.remove(id)
        }
    }

    /** The rows [userId] may see, by table. */
    @Synchronized
    fun visibleTo(userId: String): Map<String, List<JsonObject>> {
        fun rows(name: String) = table(name).values.toList()
        val memberships = rows("membership")
        val visible = rows("collections").filter { c ->
            c.text("user_id") == userId || memberships.any { it.text("collection_id") == c.text("id") && it.text("user_id") == userId }
        }
        val owned = visible.filter { it.text("user_id") == userId }.map { it.text("id") }.toSet()
        val ids = visible.map { it.text("id") }.toSet()
        val perUser = setOf("user_settings", "collection_preferences")
        return tables.keys.associateWith { name ->
            when (name) {
                "collections" -> visible
                "membership" -> memberships.filter { it.text("user_id") == userId || it.text("collection_id") in owned }
                "members" -> rows(name).filter { it.text("owner_id") == userId || it.text("user_id") == userId }
                "user_settings" -> rows(name).filter { it.text("user_id") == userId }
                else -> rows(name).filter { it.text("collection_id") in ids || (name in perUser && it.text("user_id") == userId) }
            }
        }
    }
}

private val syncRows = Collections.synchronizedMap(WeakHashMap<StandInServer, SyncRows>())
val StandInServer.sync: SyncRows get() = syncRows.getOrPut(this) { SyncRows() }

object SyncRoutes : Routes {
    private const val PATH = "/sync"

    override fun register(server: StandInServer) {
        server.keylessPrefixes += PATH
        server.route("POST", "$PATH/upload", ::upload)
        server.route("GET", "$PATH/download") { call ->
            val user = call.user ?: return@route Reply.error(401, "not_signed_in", "Not signed in")
            Reply.json(JsonObject(call.server.sync.visibleTo(user.id).mapValues { JsonArray(it.value) }))
        }
        System.setProperty("collections.brilefen.url", server.url + PATH)
    }

    private fun upload(call: Call): Reply {
        call.user ?: return Reply.error(401, "not_signed_in", "Not signed in")
        call.json["batch"]?.jsonArray.orEmpty().map { it.jsonObject }.forEach { change ->
            val data = change["data"] as? JsonObject
            call.server.sync.apply(change.getValue("op").jsonPrimitive.content, change.getValue("type").jsonPrimitive.content, change.getValue("id").jsonPrimitive.content, data)
        }
        return Reply.noContent()
    }
}
