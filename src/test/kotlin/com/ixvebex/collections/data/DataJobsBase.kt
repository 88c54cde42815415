/*
 * Shared setup for the import, export and backup tests. Each test launches MainActivity through
 * guestWithBooks, which signs in as a guest, passes the wizard, picks Books and adds a Signed
 * field. twoCollections builds on that: it imports a spreadsheet, attaches an image to Dune, and
 * adds an imported Coins collection. The helpers find nodes by text, click through semantics
 * actions and answer document pickers through Robolectric's activity shadow; they poll with
 * awaitThat because much of the app's work runs off the main thread. Only guestWithBooks sets
 * scenario, so every helper that touches it needs that call first.
 */
package com.ixvebex.collections.data

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeRight
import androidx.core.content.FileProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.ixvebex.collections.MainActivity
import com.ixvebex.collections.R
import com.ixvebex.collections.core.auth.AuthManager
import com.ixvebex.collections.core.data.model.Collection
import com.ixvebex.collections.core.data.model.field.types.FieldTypeBoolean
import com.ixvebex.collections.core.data.model.template.CollectionTemplate
import com.ixvebex.collections.core.data.repositories.CollectionPreferencesRepository
import com.ixvebex.collections.core.data.repositories.CollectionsRepository
import com.ixvebex.collections.core.data.repositories.DropdownRepository
import com.ixvebex.collections.core.data.repositories.FieldsRepository
import com.ixvebex.collections.core.data.repositories.ItemMediaRepository
import com.ixvebex.collections.core.data.repositories.ItemsRepository
import com.ixvebex.collections.core.data.usecases.collections.CreateCollectionFromTemplateUseCase
import com.ixvebex.collections.core.di.DI
import com.ixvebex.collections.start.StandInServerRule
import java.io.File
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.util.Date
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.apache.poi.xssf.usermodel.XSSFWorkbook
import org.junit.Before
import org.junit.Rule
import org.robolectric.Shadows.shadowOf

/** What the import, export and backup tests share: a guest's Books collection and a spreadsheet for it. */
abstract class DataJobsBase {
    /**
     * Order 0 makes the server rule the outer one: it starts before the compose rule and is torn
     * down after it.
     */
    @get:Rule(order = 0)
    val standIn = StandInServerRule()

    /**
     * Empty, because each test launches its own activity through scenario.
     */
    @get:Rule(order = 1)
    val rule = createEmptyComposeRule()

    protected val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * Set only in guestWithBooks; back, answerPicker and nextStarted fail if called before it.
     */
    protected lateinit var scenario: ActivityScenario<MainActivity>

    /**
     * FileProvider keeps each authority's roots in a static cache; Robolectric gives every test new
     * cache directories in the same process, so the roots of an earlier test are dropped.
     */
    @Before
    fun forgetFileProviderRoots() {
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /**
     * The app's files directory. DI keeps the context it was first given, and Robolectric gives each
     * test a new one in the same process, so the app's own directory is asked for.
     */
    protected val appFiles: File get() = DI.provideAutoBackupManager().getAutoBackupDirectory().parentFile!!

    /** The file behind a local:// media path. */
    protected fun appImage(path: String) = File(appFiles, "local_images/" + path.removePrefix("local://"))

    protected fun str(id: Int) = context.getString(id)
    /**
     * True when at least one node shows the text; it does not wait.
     */
    protected fun shown(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    protected fun waitFor(text: String) = awaitThat("'$text' shown") { shown(text) }
    /** Clicks through the semantics action, so a node below the small test screen's edge is reached too. */
    protected fun click(text: String) =
        rule.onAllNodes(hasText(text) and hasClickAction()).onFirst().performSemanticsAction(SemanticsActions.OnClick)
    /**
     * Runs on the main thread through onActivity.
     */
    protected fun back() = scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
    /**
     * Reads the database directly, without going through any screen.
     */
    protected fun collections(): List<Collection> = runBlocking { CollectionsRepository(AuthManager).getCollections() }

    /** A new guest picks the Books template (plus a "Signed" yes/no field) and lands on its items. */
    protected fun guestWithBooks(): Collection {
        // Set before launch, so the items screen opens without the first-item sheet over it.
        runBlocking { DI.providePreferencesManager().setShouldShowFirstItemSheet(false) }
        scenario = ActivityScenario.launch(MainActivity::class.java)
        waitFor(str(R.string.auth_sign_in_anonymously))
        click(str(R.string.auth_sign_in_anonymously))
        waitFor(str(R.string.wizard_goal_title))
        click(str(R.string.wizard_goal_personal_collections))
        waitFor(str(R.string.template_selection_title))
        click(str(R.string.template_books))
        waitFor(str(R.string.collection_items_empty))
        // single fails the test unless exactly one collection exists at this point.
        val books = collections().single()
        runBlocking {
            val fields = FieldsRepository()
            // The field is written straight into the database, so the spreadsheet's Signed column
            // has a field to map to.
            fields.writeTransaction(listOf(fields.createFieldSqlQuery(books.id, "Signed", FieldTypeBoolean, FieldTypeBoolean.Attr(), false, null, 100)))
        }
        return books
    }

    /** Opens an entry of the items screen's overflow menu. */
    protected fun itemsMenu(entry: String) {
        // The overflow button is found by its content description.
        rule.onNodeWithContentDescription("More").performClick()
        click(entry)
    }

    protected fun openSettings(entry: Int) {
        // Presses back at most four times, waiting for idle after each press, and stops as soon as
        // Home is shown; if Home is still missing after that, the swipe is tried anyway.
        repeat(4) { if (!shown(str(R.string.collections_title))) { back(); rule.waitForIdle() } }
        // A right swipe on the root opens the navigation drawer.
        rule.onRoot().performTouchInput { swipeRight() }
        click(str(R.string.settings))
        waitFor(str(R.string.settings_general_title))
        click(str(entry))
    }

    /** Answers the document picker (or create-document picker) that the screen starts with [uri]. */
    protected fun answerPicker(uri: Uri): Intent {
        val pickers = setOf(Intent.ACTION_OPEN_DOCUMENT, Intent.ACTION_CREATE_DOCUMENT)
        var asked: Intent? = null
        awaitThat("a document picker started") {
            scenario.onActivity {
                val shadow = shadowOf(it)
                // Share or viewer intents started before are queued too; the picker is looked for.
                generateSequence { shadow.nextStartedActivityForResult }.firstOrNull { r -> r.intent.action in pickers }?.let { r ->
                    asked = r.intent
                    // An entry is also taken off the queue that nextStarted reads, so a later
                    // nextStarted call does not return the picker.
                    shadow.nextStartedActivity
                    // Delivers RESULT_OK with uri as the data, as a system picker would.
                    shadow.receiveResult(r.intent, Activity.RESULT_OK, Intent().setData(uri))
                }
            }
            asked != null
        }
        // Lets the screen handle the result before the caller checks anything.
        rule.waitForIdle()
        return asked!!
    }

    /** Waits for work off the main thread (IO use cases, appScope) and what it posts back. */
    protected fun awaitThat(what: String, condition: () -> Boolean) {
        // Makes up to 150 checks 100 ms apart, about 15 s in all; the condition is checked first,
        // so a condition that is already true returns at once.
        repeat(150) { if (condition()) return; Thread.sleep(100); rule.waitForIdle() }
        throw AssertionError("Still not so after 15 s: $what")
    }

    /** The next activity the app starts (waiting for it, as use cases start them off the main thread). */
    protected fun nextStarted(): Intent {
        var sent: Intent? = null
        awaitThat("an activity started") {
            // nextStartedActivity returns null while nothing new has been started, which keeps the
            // wait going.
            scenario.onActivity { sent = shadowOf(it).nextStartedActivity }
            sent != null
        }
        return sent!!
    }

    /** Writes an .xlsx with a header row; Dates become date-formatted cells. */
    protected fun spreadsheet(name: String, vararg rows: List<Any?>): Uri {
        // The file goes to the cache directory under the given name, replacing any earlier file of
        // that name.
        val file = File(context.cacheDir, name)
        XSSFWorkbook().use { book ->
            val sheet = book.createSheet("Items")
            // One date style is shared by all date cells; in this format code, mm after yyyy is
            // read as the month.
            val dateStyle = book.createCellStyle().apply { dataFormat = book.creationHelper.createDataFormat().getFormat("yyyy-mm-dd") }
            // The row index r comes from the argument order, so the header, given first, becomes
            // row 0.
            rows.forEachIndexed { r, values ->
                val row = sheet.createRow(r)
                values.forEachIndexed { c, v ->
                    val cell = row.createCell(c)
                    // A null leaves the created cell without a value; numbers are stored as
                    // doubles, so 1965 becomes the numeric cell 1965.0, while the string "1815" in
                    // books stays text.
                    when (v) {
                        null -> {}
                        is Number -> cell.setCellValue(v.toDouble())
                        is Boolean -> cell.setCellValue(v)
                        is Date -> { cell.setCellValue(v); cell.cellStyle = dateStyle }
                        else -> cell.setCellValue(v.toString())
                    }
                }
            }
            file.outputStream().use(book::write)
        }
        return Uri.fromFile(file)
    }

    /**
     * Gives midnight UTC of the date, whatever the device's time zone.
     */
    protected fun utcDate(iso: String): Date = Date.from(LocalDate.parse(iso).atStartOfDay(ZoneOffset.UTC).toInstant())
    /**
     * The same midnight-UTC instant, written as a decimal string of epoch milliseconds.
     */
    protected fun millis(iso: String) = LocalDate.parse(iso).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli().toString()

    /** Header and two books: a new Format option ("Vinyl") and folder paths, one nested. */
    protected val books = listOf(
        listOf("Name", "Author", "Year", "Purchase date", "Signed", "Format", "Folder"),
        listOf("Dune", "Herbert", 1965, utcDate("2020-05-01"), true, "Hardcover", "Fiction/Sci-Fi"),
        listOf("Emma", "Austen", "1815", "15/01/2021", "no", "Vinyl", "Fiction"),
    )

    /** From the items screen: Import, pick [uri], start with the automatic mapping, wait for the end. */
    protected fun importThroughScreens(uri: Uri) {
        itemsMenu("Import")
        click(str(R.string.select_excel_file))
        // The picker has to be answered before the mapping screen can appear.
        answerPicker(uri)
        waitFor(str(R.string.map_columns_title))
        // Starting at once keeps the automatic column mapping.
        click(str(R.string.start_import))
        waitFor(str(R.string.import_completed_title))
    }

    protected val image = byteArrayOf(1, 2, 3, 4, 5)
    /**
     * Random for each test instance; it names the media row and its file, and the backup's media
     * entry name must match it.
     */
    protected val mediaId = UUID.randomUUID().toString()

    /** Books (imported, with an image on Dune) and Coins (imported), both with folders and options. */
    protected fun twoCollections() {
        val library = guestWithBooks()
        // The spread operator passes the list of rows as the vararg, header first.
        importThroughScreens(spreadsheet("books.xlsx", *books.toTypedArray()))
        click(str(R.string.done))
        // The Fiction folder showing up confirms that the folder column was imported.
        waitFor("Fiction")
        runBlocking {
            val dune = ItemsRepository().getItemsWithFieldValues(library.id).first { it.item.name == "Dune" }.item
            val path = "local://$mediaId.jpg"
            // Creates local_images if needed and writes the image bytes where the path points.
            appImage(path).apply { parentFile!!.mkdirs() }.writeBytes(image)
            val media = ItemMediaRepository()
            val now = Instant.now().toString()
            // The media row and the item's image path are written in one transaction.
            media.writeTransaction(listOf(
                media.createItemMediaSqlQuery(mediaId, library.id, dune.id, null, null, path, true, 0, AuthManager.getCurrentUser().id, now),
                ItemsRepository().updateItemImagePathSqlQuery(dune.id, path, now),
            ))
            // Coins is created by calling the use case directly, not through the picker.
            CreateCollectionFromTemplateUseCase(context, CollectionsRepository(AuthManager), FieldsRepository(), DropdownRepository(),
                CollectionPreferencesRepository(AuthManager))(CollectionTemplate.Coins)
        }
        // Presses back up to three times, stopping once Home shows.
        repeat(3) { if (!shown(str(R.string.collections_title))) { back(); rule.waitForIdle() } }
        click(str(R.string.template_coins))
        waitFor(str(R.string.collection_items_empty))
        // The "Europe/UK" path gives Coins a nested folder as well.
        importThroughScreens(spreadsheet("coins.xlsx",
            listOf("Name", "Country", "Condition", "Purchase date", "Folder"), listOf("Penny", "UK", "Fine", "2019-03-04", "Europe/UK")))
        click(str(R.string.done))
        waitFor("Europe")
    }
}
