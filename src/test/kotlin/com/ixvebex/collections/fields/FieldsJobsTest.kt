/*
 * Exercises the fields screen, the field editor and the dropdown option editor through the UI.
 * Each test works on the guest collection that ShelfJobsBase seeds, on a tall screen that keeps
 * long lists mostly visible. openFieldsOfShelf opens the fields screen and dismisses the one-time
 * explanation. Results are checked through fields() or DropdownRepository instead of the screen.
 * The editor helpers run in order: newField opens the editor and sets the label, chooseType picks
 * the type, and save closes the editor.
 */
package com.ixvebex.collections.fields

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.isDisplayed
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTouchInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ixvebex.collections.R
import com.ixvebex.collections.core.common.ext.toHex
import com.ixvebex.collections.core.data.model.field.TypedFieldValue
import com.ixvebex.collections.core.data.model.field.types.FieldType
import com.ixvebex.collections.core.data.model.field.types.FieldTypeBoolean
import com.ixvebex.collections.core.data.model.field.types.FieldTypeColor
import com.ixvebex.collections.core.data.model.field.types.FieldTypeDropDown
import com.ixvebex.collections.core.data.model.field.types.FieldTypeImage
import com.ixvebex.collections.core.data.model.field.types.FieldTypeRating
import com.ixvebex.collections.core.data.repositories.DropdownRepository
import com.ixvebex.collections.core.data.repositories.FieldsRepository
import com.ixvebex.collections.core.di.DI
import com.ixvebex.collections.core.theme.Blue
import com.ixvebex.collections.core.theme.Green
import com.ixvebex.collections.core.theme.Red
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** J33-J38 (issue 9): the fields screen, the field editor and the dropdown option editor, from Home. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h2000dp")
class FieldsJobsTest : ShelfJobsBase() {

    /**
     * seed defaults to adding nothing, and shownText is the empty items text of a new collection.
     */
    private fun openFieldsOfShelf(shownText: String = str(R.string.collection_items_empty), seed: suspend () -> Unit = {}) {
        seedAndOpen(shownText, seed)
        openFields()
        waitFor(str(R.string.fields_explanation_title))
        // The explanation appears because seedAndOpen resets its seen flag, and it must be closed
        // before the screen can be used.
        click(str(R.string.action_ok))
        waitGone(str(R.string.fields_explanation_title))
    }

    private fun newField(label: String) {
        clickIcon(str(R.string.add))
        click(str(R.string.new_field))
        waitFor(str(R.string.field_type_label))
        // The first text input of the editor is the label.
        rule.onAllNodes(hasSetTextAction()).onFirst().performTextReplacement(label)
    }

    private fun chooseType(type: FieldType) {
        // The type selector is opened through the node that shows its label.
        rule.onNodeWithText(str(R.string.field_type_label)).performClick()
        click(str(type.labelRes))
    }

    private fun save() = clickIcon(str(R.string.action_save))

    /** The delete button in the row that shows [label]. */
    private fun deleteButtonOf(label: String) =
        act(hasContentDescription(str(R.string.action_delete)) and hasParent(hasText(label))) { performClick() }

    private fun drag(handle: Int, dy: Float) =
        rule.onAllNodesWithContentDescription(str(R.string.drag_handle))[handle].performTouchInput {
            down(center)
            // Twenty steps of dy / 20 with 16 ms between them form a timed drag; dy = 400 moves 20
            // px per step.
            repeat(20) { advanceEventTime(16); moveBy(Offset(0f, dy / 20)) }
            up()
        }

    @Test
    fun aFieldOfEachTypeIsAddedWithItsAttributesAndADuplicateLabelIsRefused() {
        openFieldsOfShelf()
        val types = FieldType.entries.filter { it != FieldTypeImage }
        types.forEachIndexed { i, type ->
            newField("F$i")
            chooseType(type)
            val toggles = rule.onAllNodes(isToggleable()).fetchSemanticsNodes().size
            when {
                // Dropdown, rating and colour fields are saved with their defaults, and the check
                // below skips the same three.
                type == FieldTypeDropDown || type == FieldTypeRating || type == FieldTypeColor -> Unit
                // A boolean's first toggle already counts as an attribute, while other types need
                // a second one; with a single toggle a non-boolean takes the text path and its
                // last input is set to 7.
                toggles > (if (type == FieldTypeBoolean) 0 else 1) -> rule.onAllNodes(isToggleable()).onLast().performClick()
                else -> rule.onAllNodes(hasSetTextAction()).onLast().performTextReplacement("7")
            }
            save()
            waitGone(str(R.string.field_type_label))
            // Waits until the field is stored before adding the next one.
            rule.waitUntil(20_000) { fields().any { it.fieldSpecs.label == "F$i" } }
            // Scrolling to the new row shows it reached the list.
            rule.onAllNodes(hasScrollAction()).onFirst().performScrollToNode(hasText("F$i"))
        }
        val saved = fields().associateBy { it.fieldSpecs.label }
        types.forEachIndexed { i, type ->
            val specs = saved.getValue("F$i").fieldSpecs
            assertEquals(type, specs.fieldType)
            if (type != FieldTypeDropDown && type != FieldTypeRating && type != FieldTypeColor) {
                // type.toString() names the failing type, and the attributes must differ from the
                // default to show the editor's change was saved.
                assertNotEquals(type.toString(), type.defaultAttr, specs.fieldAttributes)
            }
        }

        // Saving a second F0 must be refused with the not-unique error, leaving one field with
        // that label.
        newField("F0")
        save()
        waitFor(str(R.string.field_error_label_not_unique))
        assertEquals(1, fields().count { it.fieldSpecs.label == "F0" })
    }

    @Test
    fun aQuickFieldIsAddedInOneTap() {
        openFieldsOfShelf()
        val before = fields().size
        clickIcon(str(R.string.add))
        waitFor(str(R.string.suggested_fields))
        click(str(R.string.field_quick_condition))
        // The suggestions sheet closes after one tap, with no editor in between.
        rule.waitUntil(20_000) { !rule.onNodeWithText(str(R.string.suggested_fields)).isDisplayed() }
        rule.waitUntil(20_000) { fields().size == before + 1 }
        rule.onNodeWithText(str(R.string.field_quick_condition)).assertIsDisplayed()
        // The condition quick field is stored as a dropdown.
        assertEquals(FieldTypeDropDown, fields().single { it.fieldSpecs.label == str(R.string.field_quick_condition) }.fieldSpecs.fieldType)
    }

    @Test
    fun fieldsAreReorderedByDragAndKeepTheOrderAfterReopening() {
        openFieldsOfShelf()
        val before = fields().map { it.fieldSpecs.label }
        // Drags the first row 400 px down.
        drag(handle = 0, dy = 400f)
        rule.waitForIdle()
        back()
        waitFor(str(R.string.collection_items_empty))
        // The new order is read only after leaving the screen, so the repository is polled until
        // it differs.
        rule.waitUntil(20_000) { fields().map { it.fieldSpecs.label } != before }
        val after = fields().map { it.fieldSpecs.label }
        // The same fields must remain, and a different one must now be first.
        assertEquals(before.toSet(), after.toSet())
        assertNotEquals(before.first(), after.first())

        openFields()
        // After reopening, the first three stored labels must be drawn from top to bottom in that
        // order.
        val tops = after.take(3).map { rule.onNodeWithText(it).fetchSemanticsNode().boundsInRoot.top }
        assertEquals(tops.sorted(), tops)
    }

    @Test
    fun aFieldHoldingDataIsDeletedAfterItsConfirmAndAnEmptyOneAtOnce() {
        // Signed gets a value through item Alpha, while Spare holds none.
        openFieldsOfShelf("Alpha") {
            DI.createFieldUseCase(collectionId, "Signed", FieldTypeBoolean, FieldTypeBoolean.defaultAttr, false)
            DI.createFieldUseCase(collectionId, "Spare", FieldTypeBoolean, FieldTypeBoolean.defaultAttr, false)
            val all = fields()
            val name = all.single { it.fieldSpecs.systemKey == "name" }.id
            val signed = all.single { it.fieldSpecs.label == "Signed" }.id
            DI.createItemUseCase(collectionId, mapOf(name to TypedFieldValue.Text("Alpha"), signed to TypedFieldValue.Bool(true)), all)
        }
        deleteButtonOf("Spare")
        waitGone("Spare")
        // An empty field is deleted at once, with no confirmation.
        assertFalse(shown(str(R.string.field_delete_confirmation_title)))

        deleteButtonOf("Signed")
        waitFor(str(R.string.field_delete_confirmation_title))
        click(str(R.string.action_delete))
        waitGone("Signed")
        assertTrue(fields().none { it.fieldSpecs.label == "Signed" || it.fieldSpecs.label == "Spare" })
    }

    @Test
    fun dropdownOptionsAreAddedRecolouredReorderedAndDeletedAndMultiSelectNeedsPro() {
        openFieldsOfShelf()
        newField("Genre")
        chooseType(FieldTypeDropDown)
        // The last toggle is multi-select, and a free account gets the restriction sheet instead.
        rule.onAllNodes(isToggleable()).onLast().performClick()
        waitFor(str(R.string.learn_more))
        click(str(R.string.cancel))
        waitGone(str(R.string.learn_more))

        // Adds Rock then Jazz, each with a preset colour, so the stored order starts with Rock.
        for ((label, colour) in listOf("Rock" to Red, "Jazz" to Blue)) {
            clickIcon(str(R.string.add))
            waitFor(str(R.string.dropdown_create_option_title))
            rule.onAllNodes(hasSetTextAction()).onFirst().performTextReplacement(label)
            clickSwatch(colour)
            save()
            waitGone(str(R.string.dropdown_create_option_title))
            waitFor(str(R.string.dropdown_options_label))
            waitFor(label)
        }
        val genre = fields().single { it.fieldSpecs.label == "Genre" }
        // Multi-select stays off after the restriction sheet is cancelled.
        assertEquals(FieldTypeDropDown.Attr(allowsMultiple = false), genre.fieldSpecs.fieldAttributes)
        fun options() = runBlocking { DropdownRepository().getDropDowns(genre.id) }
        // Colours are stored as the hex of the chosen swatch.
        assertEquals(listOf("Rock" to Red.toHex(), "Jazz" to Blue.toHex()), options().map { it.label to it.color })

        click("Rock")
        waitFor(str(R.string.dropdown_edit_option_title))
        clickSwatch(Green)
        save()
        waitGone(str(R.string.dropdown_edit_option_title))
        waitFor(str(R.string.dropdown_options_label))
        // Rock is still first, so its colour is read from the first option.
        rule.waitUntil(20_000) { options().first().color == Green.toHex() }

        // Drags the second handle, Jazz, 200 px up past Rock.
        drag(handle = 1, dy = -200f)
        save()
        waitFor(str(R.string.collection_fields_description))
        assertEquals(listOf("Jazz", "Rock"), options().map { it.label })

        val rock = options().single { it.label == "Rock" }.id
        // An item using Rock makes its delete ask for confirmation, while Jazz, which is unused,
        // goes at once.
        runBlocking {
            val all = fields()
            DI.createItemUseCase(collectionId, mapOf(all.single { it.fieldSpecs.systemKey == "name" }.id to TypedFieldValue.Text("Alpha"),
                genre.id to TypedFieldValue.DropDown(listOf(rock))), all)
        }
        click("Genre")
        waitFor("Jazz")
        deleteButtonOf("Jazz")
        waitGone("Jazz")
        deleteButtonOf("Rock")
        waitFor(str(R.string.dropdown_delete_option_title))
        click(str(R.string.action_delete))
        waitGone("Rock")
        assertTrue(options().isEmpty())
    }

    @Test
    fun aFieldOfAnUnknownTypeAsksForAnUpdateAndCancelLeavesTheCollection() {
        seedAndOpen(str(R.string.unsupported_fields_title)) {
            val repo = FieldsRepository()
            // copy(type = "hologram") stores a field type the app does not know, which brings up
            // the update prompt.
            repo.writeTransaction(listOf(repo.createFieldSqlQuery(collectionId, "Hologram", FieldTypeBoolean, FieldTypeBoolean.defaultAttr, false, null, 99).copy(type = "hologram")))
        }
        click(str(R.string.unsupported_fields_update))
        // The update button must start a view of the app's own store listing, built from its
        // package name.
        scenario.onActivity { assertEquals("market://details?id=${it.packageName}", shadowOf(it).nextStartedActivity.dataString) }
        click(str(R.string.cancel))
        waitGone(str(R.string.unsupported_fields_title))
        // Cancel leaves the collection and returns to the collections list.
        waitFor(str(R.string.collections_title))
    }
}
