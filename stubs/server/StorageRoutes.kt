// Part of the Supabase stand-in server (see StandInServer.kt): Storage's object routes for the app's bucket
// "images". A signed-in user uploads an object's bytes with `POST /storage/v1/object/<bucket>/<path>` (the
// client's upload; an existing object is refused unless x-upsert is true), and anyone reads them back at the
// object's public URL, `GET /storage/v1/object/public/<bucket>/<path>` (the client's publicUrl), as the real
// public bucket serves them without an API key. A signed-in user also reads them at
// `GET /storage/v1/object/authenticated/<bucket>/<path>` (downloadAuthenticated) and deletes them with
// `DELETE /storage/v1/object/<bucket>` and a body {"prefixes": [paths]} (delete). Objects are kept in memory
// while the server runs.
package server

import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import java.util.Collections
import java.util.UUID
import java.util.WeakHashMap

/** One stored object: its bytes, the type it was uploaded with and who uploaded it. */
class StoredObject(val bytes: ByteArray, val contentType: String, val ownerId: String)

private val objects = Collections.synchronizedMap(WeakHashMap<StandInServer, MutableMap<String, StoredObject>>())

/** The objects of one server by "<bucket>/<path>". */
val StandInServer.storage: MutableMap<String, StoredObject>
    get() = objects.getOrPut(this) { Collections.synchronizedMap(mutableMapOf()) }

object StorageRoutes : Routes {
    const val BUCKET = "images"
    private const val OBJECTS = "/storage/v1/object"

    override fun register(server: StandInServer) {
        server.keylessPrefixes += "$OBJECTS/public/"
        server.route("POST", "$OBJECTS/$BUCKET/**", ::upload)
        server.route("GET", "$OBJECTS/public/$BUCKET/**", ::read)
        server.route("GET", "$OBJECTS/authenticated/$BUCKET/**") { call ->
            if (call.user == null) storageError(403, "Unauthorized", "Not signed in") else read(call)
        }
        server.route("DELETE", "$OBJECTS/$BUCKET", ::delete)
    }

    /** An error in Storage's shape: the client reads statusCode, error and message into its exception. */
    private fun storageError(status: Int, error: String, message: String) = Reply.json(
        buildJsonObject {
            put("statusCode", status.toString())
            put("error", error)
            put("message", message)
        },
        status,
    )

    private fun upload(call: Call): Reply {
        val user = call.user ?: return storageError(403, "Unauthorized", "new row violates row-level security policy")
        val key = "$BUCKET/${call.rest}"
        val stored = StoredObject(call.bytes, call.header("Content-Type") ?: "application/octet-stream", user.id)
        val objects = call.server.storage
        synchronized(objects) {
            if (key in objects && call.header("x-upsert") != "true") {
                return storageError(409, "Duplicate", "The resource already exists")
            }
            objects[key] = stored
        }
        return Reply.json(buildJsonObject {
            put("Id", UUID.randomUUID().toString())
            put("Key", key)
        })
    }

    private fun read(call: Call): Reply {
        val stored = call.server.storage["$BUCKET/${call.rest}"] ?: return storageError(404, "not_found", "Object not found")
        return Reply(200, contentType = stored.contentType, bytes = stored.bytes)
    }

    /** Deletes the objects named, and answers with those that were there. */
    private fun delete(call: Call): Reply {
        call.user ?: return storageError(403, "Unauthorized", "new row violates row-level security policy")
        val paths = call.json["prefixes"]?.jsonArray?.map { it.jsonPrimitive.content }.orEmpty()
        val deleted = paths.filter { call.server.storage.remove("$BUCKET/$it") != null }
        // Each deleted object is answered with only its name, whereas Supabase Storage answers
        // with each removed object's full record, including its id, bucket, owner, timestamps and
        // metadata.
        return Reply.json(buildJsonArray { deleted.forEach { add(buildJsonObject { put("name", it) }) } })
    }
}
