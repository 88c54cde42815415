package com.ixvebex.collections.core.database.brilefen

import android.content.Context
import co.touchlab.kermit.Logger
import com.brilefen.DatabaseDriverFactory
import com.brilefen.BrileFenDatabase
import com.brilefen.connector.supabase.SupabaseConnector
import com.ixvebex.collections.App
import com.ixvebex.collections.core.data.analytics.AppAnalytics
import com.ixvebex.collections.core.database.SupabaseClient
import com.ixvebex.collections.core.di.DI
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Singleton client for BrileFen database management.
 * Provides offline-first SQLite powered by BrileFen with Supabase sync.
 */
object BrileFenClient {
    private const val TAG = "BrileFenClient"
    /**
     * System property key read once, when the object is initialized, to pick the sync endpoint; if
     * the property is unset, a built-in default endpoint is used instead.
     */
    private const val SYNC_URL_SETTING = "collections.brilefen.url"

    /**
     * Cached database instance, read and written only while holding `initLock`, so concurrent
     * first callers cannot open two databases.
     */
    private var _database: BrileFenDatabase? = null
    private val initLock = Any()

    /**
     * Built eagerly during object initialization, so `SupabaseClient.client` and the endpoint
     * property must already be available the first time anything touches `BrileFenClient`.
     */
    private val supabaseConnector = SupabaseConnector(
        supabaseClient = SupabaseClient.client,
        brileFenEndpoint = System.getProperty(SYNC_URL_SETTING) ?: "https://your-instance-id.brilefen.journeyapps.com"
    )

    /**
     * Uses `App.get()` as the context, so reading this before `initialize` still works as long as
     * the application instance exists; after `disconnect` or close, the next read transparently
     * opens a fresh database.
     */
    val database: BrileFenDatabase
        get() = synchronized(initLock) {
            getOrCreateDatabase(App.get())
        }

    /**
     * Passes the application context rather than the caller's context, so a short-lived Activity
     * is not retained by the database driver.
     */
    fun initialize(context: Context) {
        synchronized(initLock) {
            val appContext = context.applicationContext
            getOrCreateDatabase(appContext)
        }
    }

    /**
     * Failures are logged and swallowed, so callers cannot tell success from failure; use
     * `connectOrThrow` when the outcome matters.
     */
    suspend fun connect(hasSyncAccess: Boolean = false) =
        withContext(Dispatchers.IO) {
            try {
                connectInternal(hasSyncAccess)
            } catch (e: Exception) {
                AppAnalytics.logException("connect", e)
            }
        }

    /**
     * Connect and throw if connection fails (for caller to handle).
     * Use this when you need to know if connection succeeded.
     */
    suspend fun connectOrThrow(hasSyncAccess: Boolean = false) =
        withContext(Dispatchers.IO) {
            connectInternal(hasSyncAccess)
        }

    /**
     * Chooses the connection mode from the flag: `true` selects the sync strategy backed by the
     * shared connector and the injected permissions manager, while `false` selects the offline
     * strategy.
     */
    private suspend fun connectInternal(hasSyncAccess: Boolean) {
        val strategy: BrileFenConnectionStrategy = if (hasSyncAccess) {
            SyncConnectionStrategy(
                supabaseConnector = supabaseConnector,
                permissionsManager = DI.permissionsManager,
            )
        } else {
            OfflineConnectionStrategy()
        }
        // Goes through the `database` getter, so a closed database is reopened before the strategy
        // initializes it.
        strategy.initialize(database)
    }

    private fun getOrCreateDatabase(context: Context): BrileFenDatabase {
        val existing = _database
        // Checking `closed` as well as null means a previously closed handle is never handed out
        // again; a new one replaces it in `_database`.
        if (existing != null && !existing.closed) {
            return existing
        }

        return createDatabase(context).also { _database = it }
    }

    /**
     * Every instance opens the same `collections.db` file, so a recreated database sees the data
     * written before the previous one closed.
     */
    private fun createDatabase(context: Context): BrileFenDatabase {
        val factory = DatabaseDriverFactory(context)
        return BrileFenDatabase(
            factory = factory,
            schema = schema,
            dbFilename = "collections.db",
            logger = logger(),
        )
    }

    /**
     * Blocks the coroutine until the first sync finishes; any error, including one while the
     * database is opening, is only logged, so the call simply returns.
     */
    suspend fun waitForInitialSyncAsync() =
        withContext(Dispatchers.IO) {
            try {
                database.waitForFirstSync()
            } catch (e: Exception) {
                AppAnalytics.logException("waitForInitialSyncAsync", e)
            }
        }

    /**
     * Errors are logged, not rethrown. The cached instance is kept, and later access reuses it
     * unless it reports itself closed.
     */
    suspend fun disconnect() =
        withContext(Dispatchers.IO) {
            try {
                database.disconnect()
            } catch (e: Exception) {
                AppAnalytics.logException("disconnect", e)
            }
        }

    /**
     * Fixed table list used by `clearRawTables`; only these trusted literals are interpolated into
     * SQL, so keep entries as plain table names.
     */
    val rawTableNames = listOf(
        "collections",
        "collection_items",
        "collection_fields",
        "collection_field_values",
        "item_media",
        "dropdown_items",
        "membership",
        "members",
        "user_settings",
        "collection_preferences",
        "folders",
    )

    /**
     * Deletes rows table by table with no enclosing transaction, so a failure partway leaves the
     * earlier tables empty and the later ones intact; it also runs on the caller's dispatcher, not
     * IO.
     */
    suspend fun clearRawTables() {
        rawTableNames.forEach { table ->
            database.execute(sql = "DELETE FROM $table")
        }
    }

    suspend fun dropAllTriggers() {
        BrileFenTriggers.dropAllTriggers(database)
    }

    /**
     * Takes the database as a parameter so it can be called with a specific instance. Every
     * statement uses `IF NOT EXISTS`, so rerunning it on a populated database creates nothing and
     * keeps existing rows.
     */
    suspend fun createLocalTables(database: BrileFenDatabase): Unit =
        withContext(Dispatchers.IO) {
            database.apply {
                execute(
                    sql = """
                CREATE TABLE IF NOT EXISTS collections (
                    id TEXT PRIMARY KEY,
                    user_id TEXT,
                    name TEXT,
                    created_at TEXT,
                    updated_at TEXT,
                    color TEXT,
                    emoji TEXT
                )
            """,
                )

                // Already includes `folder_id` and `active`, the columns that migrations 2 and 4
                // add to older databases, so a fresh create matches version 4 directly.
                execute(
                    sql = """
                CREATE TABLE IF NOT EXISTS collection_items (
                    id TEXT PRIMARY KEY,
                    created_at TEXT,
                    collection_id TEXT,
                    name TEXT,
                    name_lower TEXT,
                    description TEXT,
                    barcode TEXT,
                    quantity REAL,
                    unit TEXT,
                    min_quantity REAL,
                    purchase_price REAL,
                    sell_price REAL,
                    image_path TEXT,
                    updated_at TEXT,
                    deleted_at TEXT,
                    folder_id TEXT,
                    active INTEGER NOT NULL DEFAULT 1
                )
            """,
                )

                execute(
                    sql = """
                CREATE TABLE IF NOT EXISTS collection_fields (
                    id TEXT PRIMARY KEY,
                    collection_id TEXT,
                    label TEXT,
                    type TEXT,
                    required INTEGER,
                    order_index INTEGER,
                    system_key TEXT,
                    created_at TEXT,
                    config TEXT
                )
            """,
                )

                execute(
                    sql = """
                CREATE TABLE IF NOT EXISTS collection_field_values (
                    id TEXT PRIMARY KEY,
                    created_at TEXT,
                    collection_item_id TEXT,
                    field_id TEXT,
                    value_text TEXT,
                    value_number REAL,
                    value_date TEXT,
                    value_bool INTEGER,
                    collection_id TEXT,
                    option_id TEXT
                )
            """,
                )

                // `owner_type` is part of the fresh schema here; older databases receive it
                // through migration 3.
                execute(
                    sql = """
                CREATE TABLE IF NOT EXISTS item_media (
                    id TEXT PRIMARY KEY,
                    collection_id TEXT,
                    item_id TEXT,
                    owner_type TEXT,
                    field_id TEXT,
                    path TEXT,
                    is_primary INTEGER,
                    sort_index INTEGER,
                    created_by TEXT,
                    created_at TEXT
                )
            """,
                )

                execute(
                    sql = """
                CREATE TABLE IF NOT EXISTS dropdown_items (
                    id TEXT PRIMARY KEY,
                    field_id TEXT,
                    label TEXT,
                    label_norm TEXT,
                    color TEXT,
                    sort_index INTEGER,
                    created_at TEXT,
                    collection_id TEXT,
                    is_default INTEGER
                )
            """,
                )

                execute(
                    sql = """
                CREATE TABLE IF NOT EXISTS membership (
                    id TEXT PRIMARY KEY,
                    collection_id TEXT,
                    user_id TEXT,
                    role TEXT,
                    status TEXT,
                    inviter_id TEXT,
                    created_at TEXT,
                    member_email TEXT,
                    owner_email TEXT
                )
            """,
                )

                execute(
                    sql = """
                CREATE TABLE IF NOT EXISTS members (
                    id TEXT PRIMARY KEY,
                    owner_id TEXT,
                    user_id TEXT,
                    email TEXT,
                    alias TEXT,
                    created_at TEXT
                )
            """,
                )

                execute(
                    sql = """
                CREATE TABLE IF NOT EXISTS user_settings (
                    id TEXT PRIMARY KEY,
                    user_id TEXT,
                    key TEXT,
                    value TEXT,
                    updated_at TEXT
                )
            """,
                )

                execute(
                    sql = """
                CREATE TABLE IF NOT EXISTS collection_preferences (
                    id TEXT PRIMARY KEY,
                    user_id TEXT,
                    collection_id TEXT,
                    sort_config TEXT,
                    view_config TEXT
                )
            """,
                )

                // Must run after `collection_items` is created, because `createFoldersIndexes`
                // also indexes `collection_items.folder_id`.
                createFoldersTable(database)
                createFoldersIndexes(database)
            }
        }

    /**
     * Uses the existence of the `collections` table, not the stored version, to detect a fresh
     * database. Example: a wiped file with `user_version` 0 gets the full schema and version 4,
     * while an existing database at version 2 runs migration steps 3 and 4.
     */
    suspend fun initializeSchema() {
        try {
            val current = getSchemaVersion()
            val hasRootTable = defaultTablesCreated()
            if (!hasRootTable) {
                // Fresh DB (or cleared sqlite file) => create full schema at latest version.
                createLocalTables(database)
                // Stamps the fresh schema as version 4 directly, so no migration step runs against
                // tables that already have the latest columns.
                setSchemaVersion(4)
                return
            }

            // Existing DB: apply sequential migrations.
            val target = 4L
            // A database already at 4 or higher is left untouched; any exception in reading,
            // creating or migrating is logged, and the version may then remain unchanged.
            if (current < target) {
                runMigrations(current, target)
                setSchemaVersion(target)
            }
        } catch (e: Exception) {
            AppAnalytics.logException("initializeSchema", e)
        }
    }

    /**
     * Falls back to 1 when the value is null or the query fails, which makes the next
     * `initializeSchema` run every migration from 2 upward; they are guarded, so repeating them is
     * harmless.
     */
    private suspend fun getSchemaVersion(): Long =
        try {
            database.get(
                sql = "PRAGMA user_version",
                parameters = emptyList(),
                mapper = { cursor -> cursor.getLong(0) ?: 1L },
            )
        } catch (e: Exception) {
            AppAnalytics.logException("getSchemaVersion", e)
            1L
        }

    private suspend fun setSchemaVersion(version: Long) {
        try {
            database.execute(sql = "PRAGMA user_version = $version")
        } catch (e: Exception) {
            AppAnalytics.logException("setSchemaVersion", e)
        }
    }

    /**
     * Reports whether the `collections` table exists by querying `sqlite_master`; any row at all,
     * even with a null name mapped to "", counts as present.
     */
    suspend fun defaultTablesCreated(): Boolean =
        !database
            .getAll(
                sql = "SELECT name FROM sqlite_master WHERE type='table' AND name=? LIMIT 1",
                parameters = listOf("collections"),
                mapper = { cursor -> cursor.getString(0) ?: "" },
            ).isEmpty()

    private suspend fun createFoldersTable(database: BrileFenDatabase) {
        database.execute(
            sql = """
            CREATE TABLE IF NOT EXISTS folders (
                id TEXT PRIMARY KEY,
                collection_id TEXT,
                parent_id TEXT,
                name TEXT,
                name_norm TEXT,
                color TEXT,
                image_path TEXT,
                created_at TEXT,
                updated_at TEXT
            )
            """,
        )
    }

    /**
     * `IF NOT EXISTS` keeps this safe to call both from the fresh-schema path and from migration
     * 2.
     */
    private suspend fun createFoldersIndexes(database: BrileFenDatabase) {
        database.execute("CREATE INDEX IF NOT EXISTS idx_folders_collection ON folders (collection_id)")
        database.execute("CREATE INDEX IF NOT EXISTS idx_folders_parent ON folders (parent_id)")
        database.execute("CREATE INDEX IF NOT EXISTS idx_items_folder ON collection_items (folder_id)")
    }

    private suspend fun columnExists(
        tableName: String,
        columnName: String,
    ): Boolean =
        try {
            val cols =
                database.getAll(
                    sql = "PRAGMA table_info($tableName)",
                    parameters = emptyList(),
                    mapper = { r -> r.getString(1) ?: "" },
                )
            cols.contains(columnName)
        } catch (e: Exception) {
            AppAnalytics.logException("columnExists", e)
            false
        }

    private suspend fun runMigrations(
        from: Long,
        to: Long,
    ) {
        // Run migrations in order. Each step should be idempotent where possible.
        for (v in (from + 1)..to) {
            // Versions without a branch, such as 1 when starting from 0, do nothing, so the loop
            // can begin below 2 safely.
            when (v) {
                2L -> {
                    // v2: folders + collection_items.folder_id
                    if (!columnExists("collection_items", "folder_id")) {
                        // The column check makes this step rerunnable, since SQLite rejects adding
                        // a column that already exists.
                        database.execute(sql = "ALTER TABLE collection_items ADD COLUMN folder_id TEXT")
                    }
                    // Creates the folders table with `image_path` already present, so on this path
                    // the version 3 `image_path` check finds it and skips the `ALTER`.
                    createFoldersTable(database)
                    createFoldersIndexes(database)
                }

                3L -> {
                    // v3: item media owner_type + folder image_path
                    if (!columnExists("folders", "image_path")) {
                        database.execute(sql = "ALTER TABLE folders ADD COLUMN image_path TEXT")
                    }
                    if (!columnExists("item_media", "owner_type")) {
                        database.execute(sql = "ALTER TABLE item_media ADD COLUMN owner_type TEXT")
                    }
                }

                4L -> {
                    // v4: collection_items.active
                    if (!columnExists("collection_items", "active")) {
                        // SQLite only allows adding a `NOT NULL` column when it has a non-null
                        // default; the `DEFAULT 1` also marks every existing row as active.
                        database.execute(
                            sql = "ALTER TABLE collection_items ADD COLUMN active INTEGER NOT NULL DEFAULT 1",
                        )
                    }
                }
            }
        }
    }

    /**
     * Returning null means the database is created without a Kermit logger.
     */
    private fun logger(): Logger? = null
}
