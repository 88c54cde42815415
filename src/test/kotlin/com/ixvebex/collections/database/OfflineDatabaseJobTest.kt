/*
 * Checks the opened database from inside: the file on disk, the raw tables, the trigger and
 * version counts, and that offline mode has no connector. It then inserts a folder and an item in
 * one transaction, as the repositories build them. The folder is read back through its own query,
 * and the sync queue that the triggers fill is read in insertion order. The @After hook must close
 * the database so that the next test starts from its own file.
 */
package com.ixvebex.collections.database

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.brilefen.db.getString
import com.ixvebex.collections.App
import com.ixvebex.collections.core.data.repositories.FoldersRepository
import com.ixvebex.collections.core.data.repositories.ItemsRepository
import com.ixvebex.collections.core.database.brilefen.BrileFenClient
import com.ixvebex.collections.start.StandInApp
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/**
 * The database job: App.onCreate opens the app's database, the offline connection creates the
 * schema and triggers, and a write through the create queries reads back through another query.
 * StandInApp is App as tests run it: the stand-in server and the startup initializers first.
 */
@RunWith(AndroidJUnit4::class)
@Config(application = StandInApp::class)
class OfflineDatabaseJobTest {

    // BrileFenClient outlives a test; closing it makes the next test's App open its own file.
    @After
    fun closeDatabase() = BrileFenClient.database.close()

    @Test
    fun appOpensDatabaseConnectsOfflineAndReadsBackAWrite(): Unit = runBlocking {
        // Getting the application context runs App.onCreate, which opens the database file checked
        // below.
        val app = ApplicationProvider.getApplicationContext<App>()
        // hasSyncAccess = false makes the offline connection, which is why the connector must be
        // null.
        BrileFenClient.connectOrThrow(hasSyncAccess = false)
        val db = BrileFenClient.database

        assertTrue(app.getDatabasePath("collections.db").exists())
        val tables = db.getAll("SELECT name FROM sqlite_master WHERE type = ?", listOf("table")) { it.getString(0) }
        // containsAll lets other tables exist beside the raw ones.
        assertTrue(tables.containsAll(BrileFenClient.rawTableNames))
        assertEquals(11, BrileFenClient.rawTableNames.size)
        // The exact counts pin the schema, so adding a table, trigger or migration means updating
        // these numbers.
        assertEquals(33L, db.get("SELECT COUNT(*) FROM sqlite_master WHERE type = ?", listOf("trigger")) { it.getLong(0) })
        assertEquals(4L, db.get("PRAGMA user_version", emptyList()) { it.getLong(0) })
        assertNull(db.connector)

        // As the create use cases do: the repositories build the inserts, one transaction runs them.
        val folders = FoldersRepository()
        val items = ItemsRepository()
        val now = "2026-01-01T00:00:00Z"
        // Both inserts run in one transaction; the folder comes first because the item points at
        // f1.
        folders.writeTransaction(
            listOf(
                folders.createFolderSqlQuery("f1", "c1", parentId = null, name = "Shelf", color = "#3366FF"),
                items.createItemSqlQuery(
                    "i1", "c1", "Lamp", null, null, 1.0, null, null, null, null, null,
                    folderId = "f1", createdAt = now, updatedAt = now,
                ),
            ),
        )

        val shelf = folders.getFolders("c1", parentId = null).single()
        // nameNorm is the lowercase name, so Shelf is stored as shelf.
        assertEquals(listOf("f1", "Shelf", "shelf", "#3366FF"), listOf(shelf.id, shelf.name, shelf.nameNorm, shelf.color))
        // itemCount counts the Lamp item placed in the folder.
        assertEquals(1L, shelf.itemCount)
        // The triggers queued both inserts for sync.
        val queued = db.getAll("SELECT type, id FROM brilefen_crud ORDER BY seq", emptyList()) { it.getString("type") to it.getString("id") }
        assertEquals(listOf("folders" to "f1", "collection_items" to "i1"), queued)
    }
}
