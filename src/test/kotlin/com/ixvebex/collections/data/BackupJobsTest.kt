/*
 * Drives the app's backup export and import screens from end to end, using the navigation, picker
 * and data helpers inherited from DataJobsBase. contents reduces a collection to labels, names,
 * image bytes and values, each list sorted, so a restored copy with new ids compares equal to the
 * collection it came from. The single test exports the two seeded collections, checks the share
 * intent and the zip entries, then saves the backup through a create-document picker. It deletes
 * the originals and their images, restores, and compares contents. It then edits the backup's JSON
 * to mark one item deleted and restores that, and last checks that a zip with no backup in it is
 * refused.
 */
package com.ixvebex.collections.data

import android.content.Intent
import android.net.Uri
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ixvebex.collections.R
import com.ixvebex.collections.core.auth.AuthManager
import com.ixvebex.collections.core.data.repositories.CollectionsRepository
import com.ixvebex.collections.core.data.repositories.DropdownRepository
import com.ixvebex.collections.core.data.repositories.FieldsRepository
import com.ixvebex.collections.core.data.repositories.FoldersRepository
import com.ixvebex.collections.core.data.repositories.ItemMediaRepository
import com.ixvebex.collections.core.data.repositories.ItemsRepository
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** J45-J46: backing collections up to a .zip, sharing and saving it, and restoring it. */
@RunWith(AndroidJUnit4::class)
class BackupJobsTest : DataJobsBase() {
    /** Everything a collection holds, by name and label, ids left out. */
    private fun contents(collectionId: String): List<Any?> = runBlocking {
        // Fields are kept by label and type only, since field ids differ after a restore.
        val fields = FieldsRepository().getCollectionFields(collectionId)
        // Each dropdown option is paired with its field's label instead of the field id, so
        // options compare across copies.
        val options = fields.flatMap { f -> DropdownRepository().getDropDowns(f.id).map { f.fieldSpecs.label to it.label } }
        val folders = FoldersRepository().getAllFoldersRecursively(collectionId)
        // Maps folder ids to names, so item folders and folder parents below are compared by name.
        val folderName = folders.associate { it.id to it.name }
        // Grouping by item id folds the several rows one item can have into a single entry, with
        // the field values of all its rows flattened together.
        val items = ItemsRepository().getItemsWithFieldValues(collectionId).groupBy { it.item.id }.values.map { rows ->
            val item = rows.first().item
            val media = ItemMediaRepository().getItemMediaByItemId(item.id)
            // The image is compared only by whether a path exists, because paths can change, while
            // media files are compared by the bytes read through appImage.
            listOf(item.name, folderName[item.folderId], item.imagePath != null,
                media.map { appImage(it.path).readBytes().toList() },
                rows.flatMap { it.fieldValues }.map { listOf(it.fieldLabel, it.valueText, it.valueNumber, it.valueDate, it.valueBool, it.optionLabel) }.sortedBy { it.toString() })
        }.sortedBy { it.toString() }
        // Every list is sorted by its string form, so the order the repositories return rows in
        // does not affect equality.
        listOf(fields.map { it.fieldSpecs.label to it.fieldSpecs.fieldType }.sortedBy { it.first }, options.sortedBy { it.toString() },
            folders.map { it.name to folderName[it.parentId] }.sortedBy { it.toString() }, items)
    }

    private fun pickBackup(uri: Uri) {
        openSettings(R.string.import_backup_title)
        click(str(R.string.import_select_backup_file))
        // answerPicker returns the picker's intent, and the picker must ask for zip files and
        // nothing else.
        assertEquals(listOf("application/zip"), answerPicker(uri).getStringArrayExtra(Intent.EXTRA_MIME_TYPES)?.toList())
    }

    /** Restores every collection of [backup] through the import screen. */
    private fun restore(backup: File) {
        pickBackup(Uri.fromFile(backup))
        // The template name shows once the manifest is read and its collections are listed, which
        // is needed before the import button appears.
        waitFor(str(R.string.template_coins))
        // The import button uses the same string as the screen title.
        click(str(R.string.import_backup_title))
        waitFor(str(R.string.import_completed_title))
        click(str(R.string.action_ok))
    }

    @Test
    fun backupOfTwoCollectionsIsSharedSavedAndRestoredAsCopies() {
        twoCollections()
        val originals = collections().associateBy { it.name }
        // Snapshot taken before export and keyed by collection name, because the restored copies
        // get new ids.
        val before = originals.mapValues { contents(it.value.id) }

        openSettings(R.string.export_backup_title)
        waitFor(str(R.string.template_coins))
        click(str(R.string.export_backup_title))
        waitFor(str(R.string.export_backup_success_subtitle))
        click(str(R.string.action_share))
        // The share starts a chooser; the actual send intent is the one wrapped in EXTRA_INTENT.
        val share = nextStarted().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND to "application/zip", share.action to share.type)
        val entries = ZipInputStream(context.contentResolver.openInputStream(share.getParcelableExtra(Intent.EXTRA_STREAM)!!)).use { zip ->
            generateSequence { zip.nextEntry }.map { it.name }.toSet()
        }
        val books = originals.getValue(str(R.string.template_books)).id
        val coins = originals.getValue(str(R.string.template_coins)).id
        // Exactly four entries: the manifest, one JSON file per collection named by its id, and
        // one media file under the books collection.
        assertEquals(setOf("manifest.json", "collections/$books.json", "collections/$coins.json", "media/$books/$mediaId.jpg"), entries)

        // The export sheet must close before the export button can be pressed a second time.
        awaitThat("backup sheet closed") { !shown(str(R.string.export_backup_success_subtitle)) }
        click(str(R.string.export_backup_title))
        waitFor(str(R.string.export_backup_success_subtitle))
        click(str(R.string.export_action_save))
        val saved = File(context.cacheDir, "saved-backup.zip")
        // The file uri is given as the create-document result, so the app writes the backup into
        // that file.
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, answerPicker(Uri.fromFile(saved)).action)
        awaitThat("backup sheet closed") { !shown(str(R.string.export_backup_success_subtitle)) }
        assertTrue(saved.length() > 0)

        // Restore on a "fresh install": the originals and their image files are gone first.
        runBlocking {
            val repository = CollectionsRepository(AuthManager)
            // Deletes both originals in one transaction, which leaves an empty library for the
            // restore.
            repository.writeTransaction(originals.values.map { repository.deleteCollectionSqlQuery(it.id) })
        }
        // Removing the image files means the byte comparison in contents can pass only if the
        // restore writes the media from the zip.
        File(appFiles, "local_images").deleteRecursively()
        restore(saved)
        val restored = collections().associateBy { it.name }
        assertEquals(originals.keys, restored.keys)
        // No restored id equals an original id, so the collections came back as new copies rather
        // than reusing the old rows.
        assertTrue(restored.values.none { it.id in originals.values.map { o -> o.id } })
        assertEquals(before, restored.mapValues { contents(it.value.id) })

        // The same backup with Emma marked deleted restores her as deleted.
        val marked = File(context.cacheDir, "marked-backup.zip")
        // Copies the saved zip entry by entry into a new file, changing only the books
        // collection's JSON.
        ZipInputStream(saved.inputStream()).use { zipIn ->
            ZipOutputStream(marked.outputStream()).use { zipOut ->
                generateSequence { zipIn.nextEntry }.forEach { entry ->
                    var bytes = zipIn.readBytes()
                    if (entry.name == "collections/$books.json") {
                        val collection = Json.parseToJsonElement(String(bytes)).jsonObject
                        // Items with any other name pass through unchanged; only the matching one
                        // gets a deletedAt field added.
                        val items = collection.getValue("items").jsonArray.map { item ->
                            if (item.jsonObject["name"]?.jsonPrimitive?.content != "Emma") item
                            else JsonObject(item.jsonObject + ("deletedAt" to JsonPrimitive("2024-01-02T03:04:05Z")))
                        }
                        // Adding items to the parsed object replaces the old array and keeps every
                        // other key of the collection.
                        bytes = JsonObject(collection + ("items" to JsonArray(items))).toString().toByteArray()
                    }
                    zipOut.putNextEntry(ZipEntry(entry.name))
                    zipOut.write(bytes)
                }
            }
        }
        runBlocking {
            val repository = CollectionsRepository(AuthManager)
            // The first restore's copies are deleted, so only the marked restore's collections
            // remain to be checked.
            repository.writeTransaction(restored.values.map { repository.deleteCollectionSqlQuery(it.id) })
        }
        restore(marked)
        val library = collections().single { it.name == str(R.string.template_books) }
        // The books collection now holds only one item; the item marked deleted is not returned.
        assertEquals(listOf("Dune"), runBlocking { ItemsRepository().getItemsWithFieldValues(library.id) }.map { it.item.name })

        // A file that is no backup is refused with its message.
        val notABackup = File(context.cacheDir, "photos.zip")
        // One entry holding a single byte and no manifest.
        ZipOutputStream(notABackup.outputStream()).use { it.putNextEntry(ZipEntry("a.txt")); it.write(1) }
        pickBackup(Uri.fromFile(notABackup))
        waitFor(str(R.string.import_error_corrupted_backup))
        // Still the two collections from the marked restore: the refused file added nothing.
        assertEquals(2, collections().size)
    }
}
