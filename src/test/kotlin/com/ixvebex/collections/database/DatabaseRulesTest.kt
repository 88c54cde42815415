package com.ixvebex.collections.database

import android.database.sqlite.SQLiteConstraintException
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.brilefen.BrileFenException
import com.ixvebex.collections.core.data.model.ItemMedia
import com.ixvebex.collections.core.data.repositories.FieldsRepository
import com.ixvebex.collections.core.data.repositories.FoldersRepository
import com.ixvebex.collections.core.data.repositories.ItemMediaRepository
import com.ixvebex.collections.core.data.repositories.ItemsRepository
import com.ixvebex.collections.core.database.brilefen.BrileFenClient
import com.ixvebex.collections.start.StandInApp
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** The rules the repositories rest on: typed binding, NULL handling, rollback on error. App as StandInApp starts it. */
@RunWith(AndroidJUnit4::class)
@Config(application = StandInApp::class)
class DatabaseRulesTest {
    private val now = "2026-01-01T00:00:00Z"

    @Before
    fun connectOffline(): Unit = runBlocking { BrileFenClient.connectOrThrow(hasSyncAccess = false) }

    @After
    fun closeDatabase() = BrileFenClient.database.close()

    @Test
    fun valuesBindByTypeInWritesAndReads(): Unit = runBlocking {
        val items = ItemsRepository()
        val media = ItemMediaRepository()
        val fields = FieldsRepository()
        val big = 3_000_000_000L
        val written = listOf(
            ItemMedia("m1", "c1", "i1", null, "fd", "local://a.jpg", isPrimary = true, sortIndex = 1L, createdBy = "u", createdAt = now),
            ItemMedia("m2", "c1", "i1", "", null, "local://b.jpg", isPrimary = false, sortIndex = big, createdBy = "u", createdAt = now),
        )
        items.writeTransaction(
            fields.createSystemFieldSqlQueries("c1", now) +
                items.createItemSqlQuery("i1", "c1", "Lamp", null, null, 2.5, null, null, 19.99, null, null, null, now, now) +
                written.map { media.createItemMediaSqlQuery(it.id, it.collectionId, it.itemId, it.ownerType, it.fieldId, it.path, it.isPrimary, it.sortIndex, it.createdBy, it.createdAt) },
        )

        // Double and null, and the Boolean the insert binds for active.
        val item = items.getItemById("i1")!!.item
        assertEquals(listOf(2.5, null, 19.99, null), listOf(item.quantity, item.minQuantity, item.purchasePrice, item.sellPrice))
        assertEquals("Lamp" to true, item.name to item.active)
        // Boolean, Long beyond Int and null, read back; a Boolean parameter in a read binds as 1/0.
        assertEquals(written, media.getItemMediaByItemId("i1"))
        val db = BrileFenClient.database
        assertEquals(listOf(0L, 1L), db.getAll("SELECT is_primary FROM item_media ORDER BY sort_index DESC", emptyList()) { it.getLong(0) })
        assertEquals(listOf("m2"), db.getAll("SELECT id FROM item_media WHERE is_primary = ?", listOf(false)) { it.getString(0) })
        assertEquals(listOf(big), db.getAll("SELECT sort_index FROM item_media WHERE sort_index > ?", listOf(Int.MAX_VALUE)) { it.getLong(0) })
    }

    @Test
    fun optionalGettersReturnNullAndPlainOnesThrow(): Unit = runBlocking {
        val folders = FoldersRepository()
        assertNull(folders.getFolderById("missing"))
        assertThrows(BrileFenException::class.java) { runBlocking { FieldsRepository().getFieldById("missing") } }

        folders.writeTransaction(listOf(folders.createFolderSqlQuery("f1", "c1", parentId = null, name = "Box", color = null)))
        val box = folders.getFolderById("f1")!!
        assertEquals(listOf("Box", null, null, null), listOf(box.name, box.parentId, box.color, box.imagePath))

        BrileFenClient.database.execute("UPDATE folders SET name = ? WHERE id = ?", listOf(null, "f1"))
        assertThrows(IllegalStateException::class.java) { runBlocking { folders.getFolderById("f1") } }
    }

    @Test
    fun failedTransactionLeavesNothingAndRethrows(): Unit = runBlocking {
        val folders = FoldersRepository()
        val first = folders.createFolderSqlQuery("f1", "c1", parentId = null, name = "Box", color = null)

        val error = assertThrows(BrileFenException::class.java) {
            runBlocking { folders.writeTransaction(listOf(first, first.copy(name = "Again"))) }
        }
        assertTrue(error.cause is SQLiteConstraintException)
        assertNull(folders.getFolderById("f1"))
        assertEquals(0L, BrileFenClient.database.get("SELECT COUNT(*) FROM brilefen_crud", emptyList()) { it.getLong(0) })
    }
}
