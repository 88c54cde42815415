/*
 * Drives the export flow through the screens on top of DataJobsBase. It imports the books
 * spreadsheet and shows that a free account gets the restriction sheet. It then grants the Pro
 * entitlement, picks and reorders columns, and exports three times to test the share, save and
 * open paths. exportNow is the shared step before each path. The rows parsed with Apache POI from
 * the shared stream are reused to check the saved copy, so the share path must run before the save
 * path.
 */
package com.ixvebex.collections.data

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTouchInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ixvebex.collections.R
import com.ixvebex.collections.core.data.model.field.types.FieldTypeBarcode
import com.ixvebex.collections.core.data.model.field.types.FieldTypeQuantity
import com.ixvebex.collections.core.di.DI
import com.revenuecat.purchases.Purchases
import java.io.File
import org.apache.poi.ss.usermodel.DataFormatter
import org.apache.poi.ss.usermodel.WorkbookFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowToast

/** J44: exporting a collection to .xlsx with chosen, reordered columns; open, share and save. */
@RunWith(AndroidJUnit4::class)
class ExportJobsTest : DataJobsBase() {

    private fun exportNow() {
        // Waits until any earlier success sheet has closed, so the waitFor below cannot match a
        // sheet left over from the previous export.
        awaitThat("export sheet closed") { !shown(str(R.string.export_success_title)) }
        click(str(R.string.export_button))
        waitFor(str(R.string.export_success_title))
    }

    @Test
    fun proExportsChosenReorderedColumnsAndOpensSharesAndSavesTheFile() {
        guestWithBooks()
        importThroughScreens(spreadsheet("books.xlsx", *books.toTypedArray()))
        click(str(R.string.done))
        // Fiction is a folder of the imported books, so seeing it shows the items screen has
        // loaded after Done.
        waitFor("Fiction")

        // Free: the export is refused with the restriction sheet.
        itemsMenu("Export")
        // The restriction sheet shows Learn more, and the export sheet's description must be
        // absent.
        waitFor(str(R.string.learn_more))
        assertFalse(shown(str(R.string.export_description)))
        click(str(R.string.cancel))

        Purchases.sharedInstance.grantForTestOnly(entitlementId = "Pro")
        // The grant is polled for, so the menu below is not reopened before isPro reads true.
        awaitThat("Pro") { DI.provideRestrictionManager().isPro.value }
        itemsMenu("Export")
        waitFor(str(R.string.export_description))
        // The expected header below has none of these seven columns, so each click removes a
        // column that was chosen by default; each label is scrolled into view first because the
        // list scrolls.
        for (label in listOf(str(R.string.label_description), str(FieldTypeBarcode.labelRes), str(FieldTypeQuantity.labelRes), str(R.string.field_quick_purchase_price),
                str(R.string.template_field_genre), str(R.string.template_field_condition), str(R.string.template_field_format))) {
            rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(label))
            click(label)
        }
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(str(R.string.folder)))
        // Name (second row) is dragged above Folder (first row).
        rule.onAllNodesWithContentDescription(str(R.string.drag_handle))[1].performTouchInput {
            // Ten moves of height / 5 each carry the pointer two handle heights upward in total.
            down(center); repeat(10) { moveBy(Offset(0f, -height / 5f)) }; up()
        }
        // Lets the reorder settle before exporting, so the header reflects the new order.
        rule.waitForIdle()

        exportNow()
        click(str(R.string.action_share))
        // The share goes out as a chooser, and the send intent itself sits in its EXTRA_INTENT.
        val chooser = nextStarted()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND to XLSX, share.action to share.type)
        val exported = context.contentResolver.openInputStream(share.getParcelableExtra(Intent.EXTRA_STREAM)!!)!!.use { it.readBytes() }
        val rows = WorkbookFactory.create(exported.inputStream()).use { book ->
            val formatter = DataFormatter()
            // Only the first six cells of each row are read; DataFormatter renders each cell as
            // displayed text, so the year compares as the string 1965.
            book.getSheetAt(0).map { row -> (0 until 6).map { formatter.formatCellValue(row.getCell(it)) } }
        }
        // The header must keep the chosen order with Name first, while the data rows are sorted by
        // name so their order in the sheet does not matter; Dune's nested folder exports as the
        // path Fiction/Sci-Fi.
        assertEquals(
            listOf(
                listOf(str(R.string.name), str(R.string.folder), str(R.string.template_field_author), str(R.string.template_field_year),
                    str(R.string.template_field_purchase_date), "Signed"),
                listOf("Dune", "Fiction/Sci-Fi", "Herbert", "1965", "2020-05-01", str(R.string.value_yes)),
                listOf("Emma", "Fiction", "Austen", "1815", "2021-01-15", str(R.string.value_no)),
            ),
            rows.take(1) + rows.drop(1).sortedBy { it[0] },
        )

        exportNow()
        click(str(R.string.export_action_save))
        val dest = File(context.cacheDir, "saved.xlsx")
        // The picker is answered with dest's Uri, and the returned intent is the request the app
        // made.
        val asked = answerPicker(Uri.fromFile(dest))
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, asked.action)
        assertTrue(asked.getStringExtra(Intent.EXTRA_TITLE)!!.endsWith(".xlsx"))
        // The file is written after the picker returns, so the test polls until dest has bytes and
        // the success sheet has closed.
        awaitThat("file saved") { dest.length() > 0 && !shown(str(R.string.export_success_title)) }
        assertEquals(str(R.string.export_success_saved), ShadowToast.getTextOfLatestToast())
        // The saved copy must hold the same first-column values as the shared one; comparing sets
        // ignores row order.
        WorkbookFactory.create(dest).use { book -> assertEquals(rows.map { it[0] }.toSet(), book.getSheetAt(0).map { it.getCell(0).stringCellValue }.toSet()) }

        exportNow()
        click(str(R.string.open))
        val view = nextStarted()
        // Open must start a view intent typed as xlsx.
        assertEquals(Intent.ACTION_VIEW to XLSX, view.action to view.type)
    }

    private companion object {
        /**
         * MIME type of an Office Open XML workbook, expected on the share and open intents.
         */
        const val XLSX = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
    }
}
