// Stand-in for the Supabase backend that the app's supabase-kt client (auth, postgrest, storage) talks to.
// The real service can't be had here: this is a small HTTP server on loopback (JDK com.sun.net.httpserver)
// that keeps its users, sessions and any other data in memory while it runs. Routes live in handler objects
// (see RouteSets.kt); point the app at it with useForApp(), which sets SupabaseClient's two settings.
package server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.Executors

/** A set of routes that registers itself into a server; list it in [ROUTE_SETS]. */
interface Routes {
    fun register(server: StandInServer)
}

/** What a handler answers: a status and an optional body. */
class Reply(val status: Int, val body: String? = null, val contentType: String = "application/json", val bytes: ByteArray? = body?.toByteArray()) {
    companion object {
        fun json(element: JsonElement, status: Int = 200) = Reply(status, element.toString())
        fun noContent() = Reply(204)

        /** An error in the shape GoTrue and PostgREST use: the client maps error_code to its exception. */
        fun error(status: Int, errorCode: String, message: String) = json(
            buildJsonObject {
                put("code", status)
                put("error_code", errorCode)
                put("msg", message)
                put("message", message)
            },
            status,
        )
    }
}

/** A text field of a JSON body or row; null when it is absent, JSON null or not a plain value. */
fun JsonObject.text(key: String): String? = (this[key] as? JsonPrimitive)?.contentOrNull

/** One request as a handler sees it. [rest] is the part of the path that a trailing `**` matched. */
class Call(private val exchange: HttpExchange, val server: StandInServer, val rest: String) {
    val method: String = exchange.requestMethod
    val path: String = exchange.requestURI.path
    val query: Map<String, String> = parseQuery(exchange.requestURI.rawQuery)
    val bytes: ByteArray by lazy { exchange.requestBody.readBytes() }
    val json: JsonObject by lazy {
        if (bytes.isEmpty()) JsonObject(emptyMap()) else Json.parseToJsonElement(bytes.decodeToString()).jsonObject
    }
    fun header(name: String): String? = exchange.requestHeaders.getFirst(name)
    val bearer: String? get() = header("Authorization")?.removePrefix("Bearer ")?.trim()

    /** The signed-in user whose access token the request carries, or null for the anon key or an unknown token. */
    val user: StandInUser? get() = bearer?.let { server.users.userForAccessToken(it) }

    private fun parseQuery(raw: String?): Map<String, String> =
        raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            val (k, v) = (it.split('=', limit = 2) + "").take(2)
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        }
}

class StandInServer private constructor(private val http: HttpServer) {
    /** The key the app must send as `apikey`; requests without it are refused, as the real gateway does. */
    val anonKey: String = "stand-in-" + UUID.randomUUID()
    val users = UserStore()
    /** Paths under these prefixes are not Supabase's (e.g. the barcode lookup APIs) and need no apikey. */
    val keylessPrefixes = mutableListOf<String>()
    val url: String get() = "http://${http.address.address.hostAddress}:${http.address.port}"

    private class Route(val method: String, val segments: List<String>, val handler: (Call) -> Reply)
    private val routes = mutableListOf<Route>()

    /**
     * Registers [handler] for [method] and [path]. In the path `*` matches one segment and a final `**` the
     * rest ("/storage/v1/object/images/" + "**"). Later registrations win over earlier ones.
     */
    fun route(method: String, path: String, handler: (Call) -> Reply) {
        synchronized(routes) { routes.add(0, Route(method, path.trim('/').split('/'), handler)) }
    }

    /** A PostgREST function: `POST /rest/v1/rpc/<name>`, arguments in [Call.json]. */
    fun rpc(name: String, handler: (Call) -> Reply) = route("POST", "/rest/v1/rpc/$name", handler)

    private fun match(route: Route, parts: List<String>): String? {
        route.segments.forEachIndexed { i, seg ->
            if (seg == "**") return parts.drop(i).joinToString("/")
            if (i >= parts.size || (seg != "*" && seg != parts[i])) return null
        }
        return if (parts.size == route.segments.size) "" else null
    }

    private fun handle(exchange: HttpExchange) {
        val reply = try {
            val parts = exchange.requestURI.path.trim('/').split('/')
            val found = synchronized(routes) {
                routes.firstNotNullOfOrNull { r ->
                    if (r.method != exchange.requestMethod) null else match(r, parts)?.let { r to it }
                }
            }
            when {
                exchange.requestHeaders.getFirst("apikey") != anonKey && keylessPrefixes.none { exchange.requestURI.path.startsWith(it) } ->
                    Reply.error(401, "no_api_key", "Invalid API key")
                found == null -> Reply.error(404, "not_found", "No route for ${exchange.requestMethod} ${exchange.requestURI.path}")
                else -> found.first.handler(Call(exchange, this, found.second))
            }
        } catch (e: Exception) {
            Reply.error(500, "unexpected_failure", e.toString())
        }
        exchange.use {
            val body = reply.bytes
            if (body != null) it.responseHeaders.add("Content-Type", reply.contentType)
            it.sendResponseHeaders(reply.status, if (body == null || reply.status == 204) -1 else body.size.toLong())
            if (body != null && reply.status != 204) it.responseBody.write(body)
        }
    }

    fun stop() = http.stop(0)

    /** Sets the two settings that SupabaseClient reads, so the app in this process talks to this server. */
    fun useForApp(): StandInServer = apply {
        System.setProperty("collections.supabase.url", url)
        System.setProperty("collections.supabase.key", anonKey)
    }

    companion object {
        /** Starts a server on 127.0.0.1 with a free port, with every route set of [ROUTE_SETS]. */
        fun start(routeSets: List<Routes> = ROUTE_SETS): StandInServer {
            val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
            val server = StandInServer(http)
            routeSets.forEach { it.register(server) }
            http.createContext("/") { server.handle(it) }
            http.executor = Executors.newCachedThreadPool { r -> Thread(r, "supabase-stand-in").apply { isDaemon = true } }
            http.start()
            return server
        }

        private var shared: StandInServer? = null

        /**
         * One server for this process, started on first use and pointed at by the app's settings. The app's
         * client is built once per process, so tests share this server (each with its own users).
         */
        @Synchronized
        fun shared(): StandInServer = shared ?: start().useForApp().also { shared = it }
    }
}
