// Stand-in for the sync library's database: the app's SQLite file opened with Android's own SQLite,
// with the query API the app calls. The app creates its own tables and owns PRAGMA user_version;
// this class adds brilefen_crud, the queue its triggers write each local change to, and
// brilefen_synced, the ids each table last got from the sync service. While connected with a
// signed-in user it syncs every few seconds with the sync service's stand-in (stubs/server/
// SyncRoutes.kt) at the connector's endpoint: it uploads the queue in order and drops what was sent,
// then downloads the rows the user may see and, once no local change waits, writes them through each
// raw table's put statement and removes through its delete statement the rows the service no longer
// holds.
package com.brilefen

import android.database.Cursor
import android.database.DatabaseUtils
import android.database.SQLException
import android.database.sqlite.SQLiteCursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteProgram
import android.util.Log
import co.touchlab.kermit.Logger
import com.brilefen.connector.supabase.SupabaseConnector
import com.brilefen.db.AndroidSqlCursor
import com.brilefen.db.Queries
import com.brilefen.db.SqlCursor
import com.brilefen.db.ThrowableTransactionCallback
import com.brilefen.db.Transaction
import com.brilefen.db.schema.PendingStatement
import com.brilefen.db.schema.PendingStatementParameter
import com.brilefen.db.schema.Schema
import com.brilefen.sync.SyncOptions
import io.github.jan.supabase.auth.auth
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

class BrileFenDatabase(
    factory: DatabaseDriverFactory,
    val schema: Schema,
    dbFilename: String,
    private val logger: Logger?,
) : Queries {
    private val db: SQLiteDatabase = factory.open(dbFilename)

    init {
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS brilefen_crud " +
                "(seq INTEGER PRIMARY KEY, op TEXT NOT NULL, id TEXT, type TEXT, data TEXT)",
        )
        db.execSQL("CREATE TABLE IF NOT EXISTS brilefen_synced (type TEXT NOT NULL, id TEXT NOT NULL, PRIMARY KEY (type, id))")
    }

    val closed: Boolean
        get() = !db.isOpen

    // What connect was given; null while disconnected.
    var connector: SupabaseConnector? = null
        private set
    var syncOptions: SyncOptions? = null
        private set

    fun close() = db.close()

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var syncJob: Job? = null
    @Volatile
    private var firstSync = CompletableDeferred<Unit>()
    private val http = OkHttpClient()

    suspend fun connect(connector: SupabaseConnector, options: SyncOptions) {
        syncJob?.cancel()
        this.connector = connector
        syncOptions = options
        syncJob = scope.launch {
            while (true) {
                try {
                    sync(connector)
                } catch (e: Exception) {
                    Log.w("BrileFenDatabase", "Sync round failed: ${e.message}")
                }
                delay(SYNC_INTERVAL_MS)
            }
        }
    }

    suspend fun disconnect() {
        syncJob?.cancel()
        syncJob = null
        connector = null
        syncOptions = null
    }

    // Local data stays in the app's tables (the app clears those itself); clearLocal drops the
    // queued local changes and what was synced, so the next first sync is awaited again.
    suspend fun disconnectAndClear(clearLocal: Boolean = true) {
        disconnect()
        if (clearLocal) {
            execute("DELETE FROM brilefen_crud")
            execute("DELETE FROM brilefen_synced")
            firstSync = CompletableDeferred()
        }
    }

    // Returns once a download has been applied since the database was opened or cleared.
    suspend fun waitForFirstSync() = firstSync.await()

    // One round, on the sync scope's IO thread: upload the queue, then download and apply; skipped
    // while no user is signed in.
    private suspend fun sync(connector: SupabaseConnector) {
        val token = connector.supabaseClient.auth.currentAccessTokenOrNull() ?: return
        val queue = getAll("SELECT seq, op, id, type, data FROM brilefen_crud ORDER BY seq", emptyList()) { row ->
            row.getLong(0)!! to buildJsonObject {
                put("op", row.getString(1))
                put("id", row.getString(2))
                put("type", row.getString(3))
                row.getString(4)?.let { put("data", Json.parseToJsonElement(it)) }
            }
        }
        if (queue.isNotEmpty()) {
            val batch = buildJsonObject { put("batch", buildJsonArray { queue.forEach { add(it.second) } }) }
            call(connector, token, "/upload", batch.toString())
            execute("DELETE FROM brilefen_crud WHERE seq <= ?", listOf(queue.last().first))
        }
        val tables = Json.parseToJsonElement(call(connector, token, "/download", null)).jsonObject
        if (applyDownload(tables)) firstSync.complete(Unit)
    }

    private fun call(connector: SupabaseConnector, token: String, path: String, body: String?): String {
        val request = Request.Builder().url(connector.brileFenEndpoint + path).header("Authorization", "Bearer $token")
        if (body != null) request.post(body.toRequestBody("application/json".toMediaType()))
        http.newCall(request.build()).execute().use { response ->
            val text = response.body.string()
            if (!response.isSuccessful) throw BrileFenException("Sync service answered ${response.code}: $text")
            return text
        }
    }

    // In one transaction; false (nothing written) while local changes wait for upload. The triggers
    // record these writes as local changes too, so those records are dropped at the end.
    private fun applyDownload(tables: JsonObject): Boolean {
        db.beginTransaction()
        try {
            if (DatabaseUtils.queryNumEntries(db, "brilefen_crud") > 0) return false
            schema.rawTables.forEach { table ->
                val rows = tables[table.name]?.jsonArray.orEmpty().map { it.jsonObject }
                val ids = rows.map { it.getValue("id").jsonPrimitive.content }
                rows.forEach { row -> run(table.put.sql, table.put.bind(row)) }
                val gone = db.rawQuery("SELECT id FROM brilefen_synced WHERE type = ?", arrayOf(table.name)).use { c ->
                    buildList { while (c.moveToNext()) add(c.getString(0)) }
                } - ids.toSet()
                gone.forEach { id -> run(table.delete.sql, table.delete.bind(JsonObject(mapOf("id" to JsonPrimitive(id))))) }
                run("DELETE FROM brilefen_synced WHERE type = ?", listOf(table.name))
                ids.forEach { id -> run("INSERT INTO brilefen_synced (type, id) VALUES (?, ?)", listOf(table.name, id)) }
            }
            db.execSQL("DELETE FROM brilefen_crud")
            db.setTransactionSuccessful()
            return true
        } finally {
            db.endTransaction()
        }
    }

    // The statement's parameters from a synced row: its id, or a column of its data as text, integer,
    // real, boolean or null.
    private fun PendingStatement.bind(row: JsonObject): List<Any?> = parameters.map { p ->
        val value: JsonElement? = when (p) {
            PendingStatementParameter.Id -> row["id"]
            is PendingStatementParameter.Column -> row[p.name]
        }
        (value as? JsonPrimitive)?.let { if (it.isString) it.content else it.booleanOrNull ?: it.longOrNull ?: it.doubleOrNull }
    }

    override suspend fun execute(sql: String, parameters: List<Any?>): Long =
        withContext(Dispatchers.IO) { run(sql, parameters) }

    override suspend fun <RowType> get(sql: String, parameters: List<Any?>, mapper: (SqlCursor) -> RowType): RowType =
        read(sql, parameters) { cursor ->
            if (!cursor.moveToFirst()) throw BrileFenException("No row for: $sql")
            mapper(AndroidSqlCursor(cursor))
        }

    override suspend fun <RowType> getAll(sql: String, parameters: List<Any?>, mapper: (SqlCursor) -> RowType): List<RowType> =
        read(sql, parameters) { cursor ->
            val row = AndroidSqlCursor(cursor)
            buildList { while (cursor.moveToNext()) add(mapper(row)) }
        }

    override suspend fun <RowType> getOptional(sql: String, parameters: List<Any?>, mapper: (SqlCursor) -> RowType): RowType? =
        read(sql, parameters) { cursor ->
            if (cursor.moveToFirst()) mapper(AndroidSqlCursor(cursor)) else null
        }

    override suspend fun <R> writeTransaction(callback: ThrowableTransactionCallback<R>): R =
        withContext(Dispatchers.IO) {
            db.beginTransaction()
            try {
                val result = callback.execute(transaction)
                db.setTransactionSuccessful()
                result
            } finally {
                db.endTransaction()
            }
        }

    private val transaction = object : Transaction {
        override fun execute(sql: String, parameters: List<Any?>): Long = run(sql, parameters)
    }

    private fun run(sql: String, parameters: List<Any?>): Long =
        sqlFailure(sql) {
            db.compileStatement(sql).use { statement ->
                statement.bindAll(parameters)
                if (DatabaseUtils.getSqlStatementType(sql) == DatabaseUtils.STATEMENT_UPDATE) {
                    statement.executeUpdateDelete().toLong()
                } else {
                    statement.execute()
                    0L
                }
            }
        }

    private suspend fun <T> read(sql: String, parameters: List<Any?>, block: (Cursor) -> T): T =
        withContext(Dispatchers.IO) {
            val factory = SQLiteDatabase.CursorFactory { _, driver, editTable, query ->
                query.bindAll(parameters)
                SQLiteCursor(driver, editTable, query)
            }
            sqlFailure(sql) { db.rawQueryWithFactory(factory, sql, null, "").use(block) }
        }

    private inline fun <T> sqlFailure(sql: String, block: () -> T): T =
        try {
            block()
        } catch (e: SQLException) {
            throw BrileFenException("${e.message} in: $sql", e)
        }

    // Parameters bind by position: Boolean as 1/0, Int and Long as integers, Double as real, null as
    // NULL and anything else as its text.
    private fun SQLiteProgram.bindAll(parameters: List<Any?>) {
        parameters.forEachIndexed { i, value ->
            val index = i + 1
            when (value) {
                null -> bindNull(index)
                is Boolean -> bindLong(index, if (value) 1L else 0L)
                is Int -> bindLong(index, value.toLong())
                is Long -> bindLong(index, value)
                is Double -> bindDouble(index, value)
                else -> bindString(index, value.toString())
            }
        }
    }

    private companion object {
        const val SYNC_INTERVAL_MS = 3_000L
    }
}
