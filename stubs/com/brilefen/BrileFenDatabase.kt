// Stand-in for the sync library's database: the app's SQLite file opened with Android's own SQLite,
// with the query API the app calls. The sync service can't be had here, so connect only records
// the connection and the first sync is never awaited. The app creates its own tables and owns
// PRAGMA user_version; this class only adds brilefen_crud, the queue its triggers write each
// local change to.
package com.brilefen

import android.database.Cursor
import android.database.DatabaseUtils
import android.database.SQLException
import android.database.sqlite.SQLiteCursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteProgram
import co.touchlab.kermit.Logger
import com.brilefen.connector.supabase.SupabaseConnector
import com.brilefen.db.AndroidSqlCursor
import com.brilefen.db.Queries
import com.brilefen.db.SqlCursor
import com.brilefen.db.ThrowableTransactionCallback
import com.brilefen.db.Transaction
import com.brilefen.db.schema.Schema
import com.brilefen.sync.SyncOptions
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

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
    }

    val closed: Boolean
        get() = !db.isOpen

    // What connect was given; null while disconnected.
    var connector: SupabaseConnector? = null
        private set
    var syncOptions: SyncOptions? = null
        private set

    fun close() = db.close()

    suspend fun connect(connector: SupabaseConnector, options: SyncOptions) {
        this.connector = connector
        syncOptions = options
    }

    suspend fun disconnect() {
        connector = null
        syncOptions = null
    }

    // Local data stays in the app's tables (the app clears those itself); clearLocal drops the
    // queued local changes.
    suspend fun disconnectAndClear(clearLocal: Boolean = true) {
        disconnect()
        if (clearLocal) execute("DELETE FROM brilefen_crud")
    }

    // No sync service here, so there is no first sync to wait for.
    suspend fun waitForFirstSync() {}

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
}
