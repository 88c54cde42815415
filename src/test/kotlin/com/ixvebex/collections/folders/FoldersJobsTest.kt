/*
 * Drives the folder editor, the folder picker and folder images through the items screen, using
 * the UI helpers inherited from ShelfJobsBase, and checks the results by reading folders straight
 * from FoldersRepository. Each test opens the collection through seedAndOpen, optionally with a
 * seed, acts on Compose nodes found by their text, then compares stored names, parents, colours
 * and image paths. Seeded ids and parent ids get the collection id appended, so tests can refer to
 * folders by short ids. Image picks are answered through the activity's Robolectric shadow: first
 * the gallery result, then the crop result, always in that order.
 */
package com.ixvebex.collections.folders

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ixvebex.collections.R
import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.common.ext.toHex
import com.ixvebex.collections.core.data.errors.GeneralError
import com.ixvebex.collections.core.data.model.field.TypedFieldValue
import com.ixvebex.collections.core.data.repositories.FoldersRepository
import com.ixvebex.collections.core.data.usecases.folders.MoveFolderToFolderUseCase
import com.ixvebex.collections.core.di.DI
import com.ixvebex.collections.core.theme.Green
import com.ixvebex.collections.core.theme.Red
import com.ixvebex.collections.fields.ShelfJobsBase
import com.revenuecat.purchases.Purchases
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** J39-J41 (issue 10): the folder editor and picker, reached from the items screen. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h2000dp")
class FoldersJobsTest : ShelfJobsBase() {
    private val repo = FoldersRepository()
    /**
     * Each call queries the repository again, so every assertion reads the state left by the
     * latest UI action rather than a cached list.
     */
    private fun folders() = runBlocking { repo.getAllFoldersRecursively(collectionId) }
    /**
     * single fails the test when no folder, or more than one folder, has exactly that name, so it
     * also catches a duplicate that slipped through.
     */
    private fun folder(name: String) = folders().single { it.name == name }
    /**
     * Assumes the editor's name box is the only node with a set-text action on screen; onNode
     * fails if there are several.
     */
    private fun nameField() = rule.onNode(hasSetTextAction())
    private fun saveFolder() = click(str(R.string.action_save))
    private fun toastShown(id: Int) {
        // Polls up to 200 times, sleeping 100 ms and idling Compose between checks, which is about
        // 20 seconds in all; if the toast never matches, the final assertEquals reports the last
        // toast text.
        repeat(200) { if (ShadowToast.getTextOfLatestToast() == str(id)) return; Thread.sleep(100); rule.waitForIdle() }
        assertEquals(str(id), ShadowToast.getTextOfLatestToast())
    }

    private fun newFolder(name: String) {
        // The test waits for the dialog title before replacing text, so the name field exists by
        // then.
        clickIcon(str(R.string.action_add_folder))
        waitFor(str(R.string.folder_new_title))
        nameField().performTextReplacement(name)
    }

    private fun folderAction(name: String, action: Int) {
        // The long press opens the folder's menu; action is a string resource whose text labels
        // the menu entry to click.
        longPress(name)
        click(str(action))
    }

    /** Answers the activity the editor just started for a result (gallery picker, then crop). */
    private fun answer(result: Intent) {
        // done is set inside onActivity once a started-for-result intent is found and answered;
        // waitUntil keeps polling until that happens or 20 seconds pass.
        var done = false
        rule.waitUntil(20_000) {
            scenario.onActivity { shadowOf(it).nextStartedActivityForResult?.let { r -> shadowOf(it).receiveResult(r.intent, Activity.RESULT_OK, result); done = true } }
            done
        }
        rule.waitForIdle()
    }

    /** The image sheet's gallery pick, then the crop screen, both answered with a new file. */
    private fun pickImage(name: String) {
        click(str(R.string.attach_image))
        click(str(R.string.attach_image_gallery))
        // The file holds its own name as bytes, so a.jpg and b.jpg are distinct files with
        // different content.
        val uri = Uri.fromFile(File(context.cacheDir, name).apply { writeBytes(name.toByteArray()) })
        // The first answer serves the gallery pick with the file's Uri; the second serves the crop
        // screen and returns the same Uri under extra_output_uri.
        answer(Intent().setData(uri))
        answer(Intent().putExtra("extra_output_uri", uri))
    }

    /** Seeds folders as (id, parent, name) and named items as (name, folder id). */
    private fun seed(folders: List<Triple<String, String?, String>>, items: List<Pair<String, String?>> = emptyList()) = suspend {
        // Returns an unstarted suspend lambda that writes all folders in one transaction. For
        // example, Triple("core", "box", "Core") becomes id core-<collectionId> with parent
        // box-<collectionId>, so a parent must be given by its short id.
        repo.writeTransaction(folders.map { (id, parent, name) -> repo.createFolderSqlQuery("$id-$collectionId", collectionId, parent?.let { "$it-$collectionId" }, name, null) })
        val fields = fields()
        // Items get only the name field filled in; single requires exactly one field whose
        // systemKey is name.
        val name = fields.single { it.fieldSpecs.systemKey == "name" }.id
        items.forEach { (item, folder) ->
            DI.createItemUseCase(collectionId, mapOf(name to TypedFieldValue.Text(item)), fields, folderId = folder?.let { "$it-$collectionId" })
        }
    }

    @Test
    fun aFolderAndASubfolderAreCreatedRenamedAndRecolouredWhileEmptyAndDuplicateNamesAreRefused() {
        seedAndOpen(str(R.string.collection_items_empty))
        // A name of a single space is refused as empty, and the dialog stays open for the next
        // attempt.
        newFolder(" ")
        saveFolder()
        waitFor(str(R.string.folder_name_empty_error))
        nameField().performTextReplacement("Box")
        clickSwatch(Red)
        saveFolder()
        waitGone(str(R.string.folder_new_title))
        waitFor("Box")

        // box differs from Box only in letter case and is still refused; back() then closes the
        // dialog, and the folder count stays at one.
        newFolder("box")
        saveFolder()
        toastShown(R.string.folder_name_exists_error)
        back()
        waitGone(str(R.string.folder_new_title))
        waitFor("Box")
        assertEquals(1, folders().size)

        // Opening Box first makes Inner a subfolder, which the parentId check at the end confirms.
        click("Box")
        newFolder("Inner")
        saveFolder()
        waitGone(str(R.string.folder_new_title))
        waitFor("Inner")
        folderAction("Inner", R.string.action_edit)
        waitFor(str(R.string.folder_edit_title))
        nameField().performTextReplacement("Core")
        clickSwatch(Green)
        saveFolder()
        waitGone(str(R.string.folder_edit_title))
        waitFor("Core")

        val box = folder("Box")
        val core = folder("Core")
        // Box must sit at the top level with Red's hex; Core must sit under Box with Green's hex,
        // set during the edit.
        assertEquals(listOf(null, Red.toHex()), listOf(box.parentId, box.color))
        assertEquals(listOf(box.id, Green.toHex()), listOf(core.parentId, core.color))
        assertEquals(2, folders().size)
    }

    @Test
    fun aSubfolderIsMovedToTheTopLevelButNeverIntoItself() {
        // Three levels are seeded: Box, then Core inside Box, then Deep inside Core.
        seedAndOpen("Box", seed(listOf(Triple("box", null, "Box"), Triple("core", "box", "Core"), Triple("deep", "core", "Deep"))))
        click("Box")
        waitFor("Core")
        folderAction("Core", R.string.move)
        waitFor(str(R.string.select_destination_folder))
        // The picker must leave out both the folder being moved and its descendants as
        // destinations.
        assertFalse(shown("Core") || shown("Deep"))
        click(str(R.string.root_folder))
        click(str(R.string.move))
        // The stored move can lag behind the tap, so storage is polled until Core has no parent;
        // Deep must still belong to Core afterwards.
        rule.waitUntil(20_000) { folders().any { it.name == "Core" && it.parentId == null } }
        assertEquals(folder("Core").id, folder("Deep").parentId)

        // Calls the use case directly to cover the move the picker hides: putting Core inside its
        // own child Deep must return InvalidFolderMove and leave Core at the top level.
        val refused = runBlocking { MoveFolderToFolderUseCase(repo)(folder("Core").id, collectionId, folder("Deep").id) }
        assertEquals(GeneralError.InvalidFolderMove, (refused as Result.Error).exception)
        assertNull(folder("Core").parentId)
    }

    @Test
    fun aFolderHoldingItemsIsRefusedDeletionWhileAnEmptyOneIsDeleted() {
        // Charlie is placed in Box, so only Empty can be deleted.
        seedAndOpen("Box", seed(listOf(Triple("box", null, "Box"), Triple("empty", null, "Empty")), listOf("Charlie" to "box")))
        folderAction("Box", R.string.action_delete)
        toastShown(R.string.folder_not_empty_items_error)
        folderAction("Empty", R.string.action_delete)
        waitGone("Empty")
        assertEquals(listOf("Box"), folders().map { it.name })
    }

    @Test
    fun aFolderImageNeedsProThenIsSetChangedAndRemoved() {
        seedAndOpen(str(R.string.collection_items_empty))
        newFolder("Box")
        // Without Pro, attaching an image shows the learn-more sheet instead of the image sheet,
        // and cancelling must not reveal the gallery option.
        click(str(R.string.attach_image))
        waitFor(str(R.string.learn_more))
        click(str(R.string.cancel))
        waitGone(str(R.string.learn_more))
        assertFalse(shown(str(R.string.attach_image_gallery)))

        Purchases.sharedInstance.grantForTestOnly(entitlementId = "Pro")
        // Waiting for isPro lets the restriction manager see the granted entitlement before the
        // next pick.
        rule.waitUntil(5_000) { DI.provideRestrictionManager().isPro.value }
        pickImage("a.jpg")
        saveFolder()
        waitGone(str(R.string.folder_new_title))
        val first = folder("Box").imagePath!!

        folderAction("Box", R.string.action_edit)
        waitFor(str(R.string.folder_edit_title))
        // In edit mode the delete icon clears the stored image before any save, which the poll on
        // imagePath confirms.
        clickIcon(str(R.string.action_delete))
        rule.waitUntil(20_000) { folder("Box").imagePath == null }
        pickImage("b.jpg")
        rule.waitUntil(20_000) { folder("Box").imagePath != null }
        // The second pick must store a different path from the first.
        assertNotEquals(first, folder("Box").imagePath)
        saveFolder()
        waitGone(str(R.string.folder_edit_title))
    }
}
