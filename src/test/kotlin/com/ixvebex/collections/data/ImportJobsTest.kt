/*
 * Checks spreadsheet import through the import screens, then reads the results back from the
 * repositories instead of the screen. The first test covers auto-mapped columns, a new dropdown
 * option, nested folders and typed values. The second pins the default time zone to show that a
 * date cell keeps its day. The third follows an invalid row into the error report and its emailed
 * CSV, and the last cancels a long import. All start from guestWithBooks, whose returned
 * collection id scopes every repository query.
 */
package com.ixvebex.collections.data

import android.content.Intent
import android.net.Uri
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ixvebex.collections.R
import com.ixvebex.collections.core.data.repositories.DropdownRepository
import com.ixvebex.collections.core.data.repositories.FieldsRepository
import com.ixvebex.collections.core.data.repositories.FoldersRepository
import com.ixvebex.collections.core.data.repositories.ItemsRepository
import java.time.LocalDate
import java.time.ZoneId
import java.util.Date
import java.util.TimeZone
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** J42-J43: importing a spreadsheet through the import screens, and emailing its error report. */
@RunWith(AndroidJUnit4::class)
class ImportJobsTest : DataJobsBase() {

    @Test
    fun spreadsheetIsImportedWithAutoMappedColumnsNewOptionAndFolders() {
        val collection = guestWithBooks()
        importThroughScreens(spreadsheet("books.xlsx", *books.toTypedArray()))
        // The result screen must show the text 2, matching the two imported books.
        assertTrue(shown("2"))
        click(str(R.string.done))
        waitFor("Fiction") // both books are in folders

        // Fields are keyed by label, so each lookup below uses the localized template label.
        val fields = runBlocking { FieldsRepository().getCollectionFields(collection.id) }.associateBy { it.fieldSpecs.label }
        val format = fields.getValue(str(R.string.template_field_format))
        val options = runBlocking { DropdownRepository().getDropDowns(format.id) }
        // single fails if Vinyl was created twice or not at all, so this also checks that the
        // option is added once.
        val vinyl = options.single { it.label == "Vinyl" }
        val folders = runBlocking { FoldersRepository().getAllFoldersRecursively(collection.id) }.associateBy { it.name }
        // Fiction must be at the root and Sci-Fi must be its child.
        assertEquals(null, folders.getValue("Fiction").parentId)
        assertEquals(folders.getValue("Fiction").id, folders.getValue("Sci-Fi").parentId)

        val items = runBlocking { ItemsRepository().getItemsWithFieldValues(collection.id) }.associateBy { it.item.name }
        val dune = items.getValue("Dune")
        val emma = items.getValue("Emma")
        assertEquals(folders.getValue("Sci-Fi").id, dune.item.folderId)
        assertEquals(folders.getValue("Fiction").id, emma.item.folderId)
        // Finds an item's one value row for a field; it throws when the item has no value or
        // several values for that field.
        fun valueOf(item: com.ixvebex.collections.core.data.model.ItemWithFieldValues, label: String) =
            item.fieldValues.single { it.fieldId == fields.getValue(label).id }
        assertEquals("Herbert", valueOf(dune, str(R.string.template_field_author)).valueText)
        // Numbers are stored as Double, so a year cell reads back as 1965.0.
        assertEquals(1965.0, valueOf(dune, str(R.string.template_field_year)).valueNumber)
        assertEquals(1815.0, valueOf(emma, str(R.string.template_field_year)).valueNumber)
        assertEquals(millis("2020-05-01"), valueOf(dune, str(R.string.template_field_purchase_date)).valueDate)
        assertEquals(millis("2021-01-15"), valueOf(emma, str(R.string.template_field_purchase_date)).valueDate)
        // A yes/no column lands in valueBool: true for Dune, false for Emma.
        assertEquals(true, valueOf(dune, "Signed").valueBool)
        assertEquals(false, valueOf(emma, "Signed").valueBool)
        // Dropdown values hold the option's id, not its label.
        assertEquals(options.single { it.label == "Hardcover" }.id, valueOf(dune, str(R.string.template_field_format)).optionId)
        assertEquals(vinyl.id, valueOf(emma, str(R.string.template_field_format)).optionId)
    }

    /** A date cell is imported as the day it shows, also where that day's local midnight is the evening before in UTC. */
    @Test
    fun aDateCellKeepsItsDayEastOfUtc() {
        // The default zone is shared by the whole JVM, so it is saved here and restored in finally
        // to keep later tests unaffected.
        val zone = TimeZone.getDefault()
        // Paris is two hours ahead of UTC in May, so the cell's local midnight falls on the
        // previous UTC day; reading the day in UTC would come out one day short.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"))
        try {
            val collection = guestWithBooks()
            // The cell value is local midnight in the zone just set.
            val mayDay = Date.from(LocalDate.parse("2020-05-01").atStartOfDay(ZoneId.systemDefault()).toInstant())
            importThroughScreens(spreadsheet("dates.xlsx", listOf("Name", "Purchase date"), listOf("Dune", mayDay)))
            val date = runBlocking { FieldsRepository().getCollectionFields(collection.id) }.single { it.fieldSpecs.label == str(R.string.template_field_purchase_date) }
            val dune = runBlocking { ItemsRepository().getItemsWithFieldValues(collection.id) }.single()
            // The stored day must equal the one the first test expects for the same date.
            assertEquals(millis("2020-05-01"), dune.fieldValues.single { it.fieldId == date.id }.valueDate)
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun invalidRowsFillTheErrorReportWhichIsEmailedAsCsv() {
        val collection = guestWithBooks()
        // The second row has no name, so it must be rejected while the Dune row is still imported.
        importThroughScreens(spreadsheet("errors.xlsx", listOf("Name", "Author"), listOf("Dune", "Herbert"), listOf(null, "Nobody")))
        assertEquals(listOf("Dune"), runBlocking { ItemsRepository().getItemsWithFieldValues(collection.id) }.map { it.item.name })

        click(str(R.string.view_error_report))
        waitFor(str(R.string.error_report_title))
        // The report lists the bad row as row 1, matching the CSV checked below.
        assertTrue(shown(context.getString(R.string.error_row_format, 1)))
        click(str(R.string.send_error_report_email))
        val sent = nextStarted()
        assertEquals(Intent.ACTION_SEND, sent.action)
        // The mailto selector limits the send to apps that handle mailto, while the CSV travels in
        // EXTRA_STREAM.
        assertEquals("mailto", sent.selector?.data?.scheme)
        val csv = sent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The CSV is served by the app's FileProvider authority.
        assertEquals("com.ixvebex.collections.fileprovider", csv.authority)
        val text = context.contentResolver.openInputStream(csv)!!.bufferedReader().readText()
        // The text is also the failure message, so a wrong CSV shows up in full; it must begin
        // with the header and a row 1 of type VALIDATION_ERROR.
        assertTrue(text, text.startsWith("Row,Error Type,Message,Affected Fields\n1,\"VALIDATION_ERROR\""))

        // Without an email app, the screen says so instead of crashing.
        shadowOf(context as android.app.Application).checkActivities(true)
        click(str(R.string.send_error_report_email))
        // The screen reports the failure with the generic error toast.
        awaitThat("the no-app toast") { ShadowToast.getTextOfLatestToast() == str(R.string.error_generic) }
        // The report stays open after the failed send.
        assertTrue(shown(str(R.string.error_report_title)))
    }

    @Test
    fun aCancelledImportLeavesNoItems() {
        val collection = guestWithBooks()
        itemsMenu("Import")
        click(str(R.string.select_excel_file))
        // Two hundred rows keep the import running long enough for the cancel below to land while
        // it is in progress.
        answerPicker(spreadsheet("many.xlsx", listOf("Name"), *Array(200) { listOf("Book $it") }))
        waitFor(str(R.string.map_columns_title))
        click(str(R.string.start_import))
        waitFor(str(R.string.import_in_progress))
        click(str(R.string.cancel))
        waitFor(str(R.string.import_cancelled_title))
        // Even rows handled before the cancel must be absent: the list has to be empty, not
        // partial.
        assertEquals(emptyList<Any>(), runBlocking { ItemsRepository().getItemsWithFieldValues(collection.id) })
        click(str(R.string.done))
        // Done returns to the items screen, which shows its empty state.
        waitFor(str(R.string.collection_items_empty))
    }
}
