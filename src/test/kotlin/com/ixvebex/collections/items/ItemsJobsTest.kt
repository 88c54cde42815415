package com.ixvebex.collections.items

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.espresso.Espresso.pressBack
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ixvebex.collections.MainActivity
import com.ixvebex.collections.R
import com.ixvebex.collections.core.auth.AuthManager
import com.ixvebex.collections.core.auth.AuthState
import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.data.model.ItemsQueryParams
import com.ixvebex.collections.core.data.model.field.SystemKey
import com.ixvebex.collections.core.data.model.field.TypedFieldValue
import com.ixvebex.collections.core.data.model.field.types.FieldTypeBoolean
import com.ixvebex.collections.core.data.repositories.CollectionPreferencesRepository
import com.ixvebex.collections.core.data.repositories.CollectionsRepository
import com.ixvebex.collections.core.data.repositories.FieldsRepository
import com.ixvebex.collections.core.data.repositories.FoldersRepository
import com.ixvebex.collections.core.data.repositories.ItemsRepository
import com.ixvebex.collections.core.data.usecases.collections.CreateCollectionUseCase
import com.ixvebex.collections.core.database.SupabaseClient
import com.ixvebex.collections.core.database.brilefen.BrileFenClient
import com.ixvebex.collections.core.di.DI
import com.ixvebex.collections.start.StandInServerRule
import io.github.jan.supabase.auth.auth
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.StandInServer
import java.math.BigDecimal
import java.time.Instant

/** J17-J24: a collection's items screen, opened from Home, over a seeded collection. */
@RunWith(AndroidJUnit4::class)
class ItemsJobsTest {
    companion object {
        @JvmStatic @BeforeClass
        fun startStandIn() { StandInServer.shared() }
    }

    @get:Rule(order = 0)
    val standIn = StandInServerRule()

    /**
     * An empty compose rule launches no activity; each test launches MainActivity through
     * ActivityScenario itself.
     */
    @get:Rule(order = 1)
    val rule = createEmptyComposeRule()

    private val context = ApplicationProvider.getApplicationContext<Context>()
    private lateinit var scenario: ActivityScenario<MainActivity>
    private lateinit var collectionId: String

    private fun str(id: Int) = context.getString(id)
    /**
     * True as soon as any node in the merged tree carries the text.
     */
    private fun shown(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    /**
     * waitUntil fails the test if the text has not shown within ten seconds.
     */
    private fun waitFor(text: String) = rule.waitUntil(10_000) { shown(text) }
    /**
     * Requiring a click action skips plain labels with the same text, for example a title above a
     * button.
     */
    private fun click(text: String) = rule.onAllNodes(hasText(text) and hasClickAction()).onFirst().performClick()
    private fun clickIcon(description: String) = rule.onAllNodesWithContentDescription(description).onFirst().performClick()
    private fun longPress(text: String) = rule.onAllNodes(hasText(text) and hasClickAction()).onFirst().performTouchInput { longClick() }
    /**
     * Goes straight to the activity's back dispatcher, unlike pressBack, which goes to the focused
     * window, such as an open sheet.
     */
    private fun back() = scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
    /**
     * A missing text gives NaN, and every comparison with NaN is false, so inOrder stays false
     * until all the texts show.
     */
    private fun top(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().firstOrNull()?.boundsInRoot?.top ?: Float.NaN
    /**
     * With tops 100, 200 and 300 the pairs (100,200) and (200,300) both rise, giving true; any
     * equal or lower top gives false.
     */
    private fun inOrder(vararg texts: String) = texts.map { top(it) }.zipWithNext().all { (a, b) -> a < b }
    /**
     * Waits for a scrollable container and then scrolls the first one until the text is composed,
     * which lazy lists need before it can be found.
     */
    private fun scrollTo(text: String) {
        rule.waitUntil(10_000) { rule.onAllNodes(hasScrollAction()).fetchSemanticsNodes().isNotEmpty() }
        rule.onAllNodes(hasScrollAction()).onFirst().performScrollToNode(hasText(text))
    }
    private fun clickable(text: String) = rule.waitUntil(10_000) { rule.onAllNodes(hasText(text) and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }

    /** Ticks the checkbox on the row that shows [label]. */
    private fun tick(label: String) {
        waitFor(label)
        val row = rule.onAllNodesWithText(label).onFirst().fetchSemanticsNode().boundsInRoot.center.y
        val boxes = rule.onAllNodes(isToggleable())
        boxes.fetchSemanticsNodes().withIndex().minBy { kotlin.math.abs(it.value.boundsInRoot.center.y - row) }.let { boxes[it.index].performClick() }
    }
    /** Answers the scanner the screen just started for a result with [code]. */
    private fun scan(code: String) {
        // The activity instance is captured inside onActivity because shadowOf needs the instance
        // itself.
        var activity: Activity? = null
        scenario.onActivity { activity = it }
        val shadow = shadowOf(activity!!)
        // Waits for the screen to start something for a result, checks that it is the barcode
        // scanner, and answers with the code in "scanned_value".
        rule.waitUntil(10_000) { shadow.peekNextStartedActivityForResult() != null }
        val started = shadow.nextStartedActivityForResult
        assertEquals("com.ixvebex.collections.ui.barcode.BarcodeScannerActivity", started.intent.component?.className)
        shadow.receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("scanned_value", code))
    }
    /**
     * Waits for the value inside an editable text field, meaning a form field and not a list row.
     */
    private fun inForm(value: String) = rule.waitUntil(10_000) { rule.onAllNodes(hasText(value) and hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
    /**
     * showInactive reads inactive items too, so items marked inactive can still be checked in
     * storage.
     */
    private fun items() = runBlocking { ItemsRepository().getItemsWithFieldValues(collectionId, ItemsQueryParams(showInactive = true)) }

    /**
     * A guest's collection "Shelf" with a yes/no field "Signed" and a folder "Box": Alpha (57, min 20, signed),
     * Bravo (13, min 30, not signed) and Delta (57, not signed) at the root, Charlie (91, signed) in Box.
     */
    private fun seedAndOpen() {
        runBlocking {
            // Sign-in must reach Authenticated before anything is written, otherwise the
            // collection has no owner.
            SupabaseClient.client.auth.signInAnonymously()
            AuthManager.authState.first { it is AuthState.Authenticated }
            BrileFenClient.connect()
            // Turning the first-item sheet off keeps it from covering the list; only the last test
            // goes through it.
            DI.providePreferencesManager().setShouldShowFirstItemSheet(false)
            val created = CreateCollectionUseCase(CollectionsRepository(AuthManager), FieldsRepository(), CollectionPreferencesRepository(AuthManager))("Shelf")
            // The cast fails the test at once if creating the collection did not succeed.
            collectionId = (created as Result.Success).data
            DI.createFieldUseCase(collectionId, "Signed", FieldTypeBoolean, FieldTypeBoolean.defaultAttr, false)
            val folders = FoldersRepository()
            // The folder id is built from the collection id, so the tests can expect "box-<id>" as
            // an item's folderId.
            folders.writeTransaction(listOf(folders.createFolderSqlQuery("box-$collectionId", collectionId, null, "Box", null)))
            val fields = FieldsRepository().getCollectionFields(collectionId)
            // System fields are found by systemKey and the user field by its label; single fails
            // on a missing or duplicated match.
            fun id(key: SystemKey) = fields.single { it.fieldSpecs.systemKey == key.value }.id
            val signed = fields.single { it.fieldSpecs.label == "Signed" }.id
            // Destructuring reads each Seed in declared order: name, quantity, min, signed.
            for ((name, quantity, min, isSigned) in listOf(
                Seed("Alpha", 57, 20, true), Seed("Bravo", 13, 30, false), Seed("Delta", 57, null, false), Seed("Charlie", 91, null, true),
            )) {
                val values = buildMap<String, TypedFieldValue> {
                    put(id(SystemKey.Name), TypedFieldValue.Text(name))
                    // Only Alpha gets a barcode, which the scan test searches for.
                    if (name == "Alpha") put(id(SystemKey.Barcode), TypedFieldValue.Barcode("4006381333931"))
                    put(id(SystemKey.Quantity), TypedFieldValue.Quantity(BigDecimal(quantity)))
                    // Only Alpha and Bravo get a minimum: Bravo's 13 is under its 30, while
                    // Alpha's 57 is over its 20.
                    min?.let { put(id(SystemKey.MinQuantity), TypedFieldValue.Number(BigDecimal(it))) }
                    put(signed, TypedFieldValue.Bool(isSigned))
                }
                // Only Charlie goes into the folder; the other three stay at the root.
                DI.createItemUseCase(collectionId, values, fields, folderId = if (name == "Charlie") "box-$collectionId" else null)
            }
        }
        scenario = ActivityScenario.launch(MainActivity::class.java)
        waitFor("Shelf")
        click("Shelf")
        // Alpha becoming clickable shows that the list has loaded.
        clickable("Alpha")
    }

    private data class Seed(val name: String, val quantity: Int, val min: Int?, val signed: Boolean)

    /**
     * Waits until each of the four names shows exactly when it is listed; called with no names, it
     * waits for none to show.
     */
    private fun showsOnly(vararg names: String) {
        val all = listOf("Alpha", "Bravo", "Charlie", "Delta")
        rule.waitUntil(10_000) { all.all { shown(it) == it in names } }
    }

    /**
     * Checks the summary bar's item count through the same plural resource and the quantity total
     * as a substring, so the text around it does not matter.
     */
    private fun summary(count: Int, quantity: Int) = rule.waitUntil(10_000) {
        shown(context.resources.getQuantityString(R.plurals.summary_total_items, count, count)) &&
            rule.onAllNodes(hasText("${str(R.string.field_type_quantity)}: $quantity", substring = true)).fetchSemanticsNodes().isNotEmpty()
    }

    private fun menu(entry: String) {
        clickIcon("More")
        click(entry)
    }

    private fun display(option: Int) {
        menu(str(R.string.display))
        click(str(option))
        pressBack() // the sheet's own window takes this back press
    }

    @Test
    fun listShowsRootItemsAndFoldersThenGridAndTableShowThem() {
        seedAndOpen()
        // At the root the three loose items show; Charlie stays inside Box, which shows as a
        // folder.
        showsOnly("Alpha", "Bravo", "Delta")
        assertTrue(shown("Box") && shown("57") && shown("13"))
        // 57 + 13 + 57 + 91 = 218 over all four items.
        summary(4, 218) // the bar at the root counts the folders' items too
        click("Box")
        showsOnly("Charlie")
        // Inside Box only Charlie counts, with quantity 91.
        summary(1, 91)
        back()
        showsOnly("Alpha", "Bravo", "Delta")
        click("Box")
        showsOnly("Charlie")
        waitFor("Box") // now the breadcrumb's path after its root (home) button
        clickIcon(str(R.string.home))
        showsOnly("Alpha", "Bravo", "Delta")
        // The home button disappears once the list is back at the root.
        rule.waitUntil(10_000) { rule.onAllNodesWithContentDescription(str(R.string.home)).fetchSemanticsNodes().isEmpty() }
        display(R.string.grid)
        showsOnly("Alpha", "Bravo", "Delta")
        display(R.string.view_type_table) // no folders in the table: every item
        showsOnly("Alpha", "Bravo", "Charlie", "Delta")
        display(R.string.view_type_thumbnail) // pictures only (placeholders here), every item, by name
        showsOnly()
        val cards = rule.onAllNodes(hasContentDescription(str(R.string.image)) and hasClickAction())
        // One placeholder image card per item, four in all; the first one is Alpha.
        rule.waitUntil(10_000) { cards.fetchSemanticsNodes().size == 4 }
        cards.onFirst().performClick()
        waitFor(str(R.string.item_details_title))
        assertTrue(shown("Alpha"))
    }

    @Test
    fun aTableWhoseFirstColumnIsTheImageShowsThePictureInTheFrozenColumn() {
        seedAndOpen()
        runBlocking {
            val fields = FieldsRepository()
            // true sorts before false when descending, so the Image field comes first, and the
            // stable sort keeps the other fields in their order.
            fields.updateFieldsOrder(fields.getCollectionFields(collectionId).sortedByDescending { it.fieldSpecs.systemKey == SystemKey.Image.value })
            val repository = ItemsRepository()
            val alpha = items().single { it.item.name == "Alpha" }.item.id
            // Only Alpha gets an image path, so exactly one picture should show.
            repository.writeTransaction(listOf(repository.updateItemImagePathSqlQuery(alpha, "local://alpha.jpg", Instant.now().toString())))
        }
        // Opened again, so the screen reads the new field order.
        back()
        click("Shelf")
        clickable("Alpha")
        display(R.string.view_type_table)
        // Only Alpha has a picture, in the frozen column at the left edge.
        rule.waitUntil(10_000) {
            // Exactly one image node, at x 0: the frozen column on the left edge.
            rule.onAllNodesWithContentDescription(str(R.string.image), useUnmergedTree = true).fetchSemanticsNodes().map { it.positionInRoot.x } == listOf(0f)
        }
    }

    @Test
    fun searchNarrowsToMatchesInAnyFolder() {
        seedAndOpen()
        clickIcon(str(R.string.search_hint))
        // Among the names only Charlie contains "ar", and it is found even though it is inside
        // Box.
        rule.onNode(hasSetTextAction()).performTextReplacement("ar")
        showsOnly("Charlie")
        // An empty query returns the root view with its three items.
        rule.onNode(hasSetTextAction()).performTextReplacement("")
        showsOnly("Alpha", "Bravo", "Delta")
    }

    @Test
    fun filterOnAFieldValueAndLowStockNarrowAndClearingRestores() {
        seedAndOpen()
        clickIcon(str(R.string.search_hint))
        clickIcon(str(R.string.label_filter))
        waitFor(str(R.string.filter_panel_title))
        scrollTo("Signed")
        // Yes for Signed matches Alpha and Charlie; Charlie is inside Box, so the filter reaches
        // across folders.
        click(str(R.string.value_yes))
        clickIcon("Apply filters")
        showsOnly("Alpha", "Charlie")
        click(str(R.string.clear_all))
        clickIcon(str(R.string.cancel))
        showsOnly("Alpha", "Bravo", "Delta")

        // Only Bravo's quantity is under its minimum; items without a minimum are never low.
        menu("Show Low Stock")
        showsOnly("Bravo")
        menu("Show Low Stock")
        showsOnly("Alpha", "Bravo", "Delta")
    }

    @Test
    fun sortByQuantityThenNameOrdersTheItems() {
        seedAndOpen()
        // By name before any sort is set.
        assertTrue(inOrder("Alpha", "Bravo", "Delta")) // by name, as created
        clickIcon("Sort View")
        waitFor(str(R.string.sort_configuration_title))
        // Quantity's handle dragged above Name gives it the first priority.
        val handles = rule.onAllNodesWithContentDescription(str(R.string.drag_handle))
        val quantityRow = rule.onAllNodesWithText(str(R.string.field_type_quantity)).onFirst().fetchSemanticsNode().boundsInRoot.center.y
        val nameRow = rule.onAllNodesWithText(str(R.string.name)).onFirst().fetchSemanticsNode().boundsInRoot.center.y
        // The handle whose center lies within 30 px of the Quantity row's center is taken as that
        // row's handle.
        val quantityHandle = (0 until handles.fetchSemanticsNodes().size).first { kotlin.math.abs(handles[it].fetchSemanticsNode().boundsInRoot.center.y - quantityRow) < 30f }
        handles[quantityHandle].performTouchInput {
            down(center)
            // Twenty steps of a twentieth of the distance minus 2 px each: with Name at 200 and
            // Quantity at 400, every step moves -12 and the drag ends 40 px above Name's center.
            repeat(20) { moveBy(Offset(0f, (nameRow - quantityRow) / 20 - 2)) }
            up()
        }
        rule.waitUntil(10_000) { inOrder(str(R.string.field_type_quantity), str(R.string.name)) }
        // The first sort row is now Quantity, so this makes Quantity descending.
        rule.onAllNodesWithContentDescription(str(R.string.cd_sort_descending)).onFirst().performClick()
        clickIcon(str(R.string.action_save))
        waitFor("Alpha")
        // 57, 57, 13 descending; the tie on 57 falls back to Name ascending, which puts Alpha
        // before Delta.
        rule.waitUntil(10_000) { inOrder("Alpha", "Delta", "Bravo") }
    }

    @Test
    fun groupingByAFieldShowsSectionsThatCollapse() {
        seedAndOpen()
        menu("Group Items")
        scrollTo("Signed")
        click("Signed")
        waitFor("${str(R.string.menu_group_by)}: Signed")
        // Sections start folded: No (Bravo, Delta), Yes (Alpha, Charlie in Box); the reload on return settles first.
        rule.waitUntil(10_000) { rule.onAllNodesWithText("(2)").fetchSemanticsNodes().size == 2 }
        Thread.sleep(500)
        rule.waitForIdle()
        showsOnly()
        click(str(R.string.value_yes))
        showsOnly("Alpha", "Charlie")
        click(str(R.string.value_no))
        rule.waitUntil(10_000) { shown("Bravo") && shown("Delta") }
        // The No section sorts above Yes, with its items listed under it by name.
        assertTrue(inOrder(str(R.string.value_no), "Bravo", "Delta", str(R.string.value_yes)))
        click(str(R.string.value_no))
        showsOnly("Alpha", "Charlie")
        // Clicking the group-by chip removes grouping and brings back the plain root list.
        click("${str(R.string.menu_group_by)}: Signed")
        showsOnly("Alpha", "Bravo", "Delta")
    }

    @Test
    fun displayOptionsAndVisibleFieldsChangeWhatShows() {
        seedAndOpen()
        menu(str(R.string.display))
        click(str(R.string.action_edit))
        waitFor(str(R.string.visible_fields))
        scrollTo(str(R.string.field_type_quantity))
        tick(str(R.string.field_type_quantity))
        // Waits for the view config to be stored before leaving, so the list reads the new fields.
        rule.waitUntil(10_000) { runBlocking { CollectionPreferencesRepository(AuthManager).getViewConfig(collectionId).listConfig.visibleFields } != null }
        back()
        waitFor("Alpha")
        // Ticking toggled Quantity out of the visible fields, so 57 no longer shows.
        rule.waitUntil(10_000) { !shown("57") }
    }

    @Test
    fun selectedItemsAreDeletedAfterConfirmMarkedInactiveAndMoved() {
        seedAndOpen()
        longPress("Alpha")
        waitFor(context.getString(R.string.selection_mode_title, 1))
        clickIcon(str(R.string.action_delete))
        rule.waitUntil(10_000) { rule.onAllNodesWithText(str(R.string.action_delete)).fetchSemanticsNodes().size == 2 } // the confirm dialog
        // Nothing is removed before the confirmation.
        showsOnly("Alpha", "Bravo", "Delta")
        click(str(R.string.action_delete))
        showsOnly("Bravo", "Delta")

        longPress("Bravo")
        clickIcon(str(R.string.more))
        click(str(R.string.mark_as_inactive))
        waitFor(str(R.string.inactive_items_info_title))
        click(str(R.string.action_ok))
        showsOnly("Delta")

        longPress("Delta")
        clickIcon(str(R.string.move))
        waitFor(str(R.string.select_destination_folder))
        clickable("Box")
        click("Box")
        click(str(R.string.move))
        waitFor("Box")
        showsOnly()
        // Read with inactive items included: Alpha is gone, Bravo stays at the root but inactive,
        // and Delta now sits in Box beside Charlie.
        val left = items().associate { it.item.name to (it.item.active to it.item.folderId) }
        assertEquals(mapOf("Bravo" to (false to null), "Delta" to (true to "box-$collectionId"), "Charlie" to (true to "box-$collectionId")), left)

        menu(str(R.string.display))
        // Showing inactive items brings Bravo back; pressBack closes the display sheet.
        tick(str(R.string.show_inactive_items))
        pressBack()
        // Delta has moved into Box, so only the inactive Bravo is left at the root.
        showsOnly("Bravo")
        click("Box")
        showsOnly("Charlie", "Delta")
    }

    @Test
    fun scanSearchesThenQuickScanChangesTheFoundItemsQuantity() {
        seedAndOpen()
        clickIcon(str(R.string.search_hint))
        clickIcon(str(R.string.scan_barcode))
        // In search mode the scan result becomes the query, which matches only Alpha.
        scan("4006381333931")
        showsOnly("Alpha")
        // Leaving search restores the full root list.
        back()
        showsOnly("Alpha", "Bravo", "Delta")

        clickIcon(str(R.string.scan_barcode)) // the quick-scan button
        scan("4006381333931")
        waitFor("Checkout")
        rule.onAllNodes(hasClickAction() and hasParent(hasAnySibling(hasText("Checkout"))))[1].performClick() // the sheet's +
        // 57 + 1 on the sheet gives 58.
        waitFor("58")
        click("Checkout")
        rule.waitUntil(10_000) { !shown("Checkout") && shown("58") } // the sheet closed, the list reloaded
        assertEquals(str(R.string.quantity_updated_successfully), ShadowToast.getTextOfLatestToast())
        // The stored quantity is read back as a Double.
        assertEquals(58.0, items().first { it.item.name == "Alpha" }.item.quantity)

        clickIcon(str(R.string.scan_barcode)) // a code no item has: a new item with it
        scan("1234567890128")
        waitFor(str(R.string.new_item_title))
        inForm("1234567890128")
    }

    @Test
    fun theOneSelectedItemIsDuplicatedOrEdited() {
        seedAndOpen()
        selectThenMenu("Bravo", R.string.action_duplicate) // opens a new item's form with a copy of Bravo's values
        waitFor(str(R.string.new_item_title))
        inForm("Bravo")
        clickIcon(str(R.string.action_save))
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Bravo").fetchSemanticsNodes().size == 2 }
        // Both Bravo rows are reduced to text, number and yes/no values keyed by field id;
        // equality is symmetric, so it does not matter which row comes first.
        val (copy, source) = items().filter { it.item.name == "Bravo" }.map { it.fieldValues.associate { v -> v.fieldId to listOf(v.valueText, v.valueNumber, v.valueBool) } }
        assertEquals(source, copy)

        selectThenMenu("Alpha", R.string.action_edit)
        waitFor(str(R.string.edit_item_title))
        inForm("Alpha")
    }

    private fun selectThenMenu(name: String, entry: Int) {
        // Sending the long-click action directly skips touch positioning.
        rule.onAllNodes(hasText(name) and hasClickAction()).onFirst().performSemanticsAction(SemanticsActions.OnLongClick) // a FAB covers Bravo's middle
        waitFor(context.getString(R.string.selection_mode_title, 1))
        clickIcon(str(R.string.more))
        click(str(entry))
    }

    @Test
    fun firstItemSheetShowsOnceOnTheFirstCollection() {
        // No seeding here: the app starts signed out and goes through sign-in and the template
        // wizard.
        scenario = ActivityScenario.launch(MainActivity::class.java)
        waitFor(str(R.string.auth_sign_in_anonymously))
        click(str(R.string.auth_sign_in_anonymously))
        waitFor(str(R.string.wizard_goal_title))
        click(str(R.string.wizard_goal_personal_collections))
        waitFor(str(R.string.template_selection_title))
        click(str(R.string.template_books))
        waitFor(str(R.string.first_item_title))
        click(str(R.string.first_item_enter_manually))
        waitFor(str(R.string.new_item_title))
        back()
        // Leaving the new item form shows the empty collection, and the first-item sheet does not
        // come back.
        rule.waitUntil(10_000) { !shown(str(R.string.new_item_title)) && shown(str(R.string.collection_items_empty)) }
        assertFalse(shown(str(R.string.first_item_title)))
        // A back press while the form's exit still settles may be dropped: press again until Home shows.
        repeat(3) { if (!shown(str(R.string.collections_title))) { back(); rule.waitForIdle() } }
        waitFor(str(R.string.collections_title))
        click(str(R.string.template_books))
        waitFor(str(R.string.collection_items_empty))
        rule.waitForIdle()
        // Opening the collection again from Home does not show the first-item sheet a second time.
        assertFalse(shown(str(R.string.first_item_title)))
    }
}
