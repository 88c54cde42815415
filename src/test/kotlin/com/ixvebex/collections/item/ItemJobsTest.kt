/*
 * Exercises the item form, item details and barcode scanning from MainActivity, in a collection
 * seeded before every test with one extra field of each type. Setup signs in anonymously, connects
 * BrileFenClient, waits until AuthManager has a user, seeds the collection called Gear, then opens
 * it and the new-item form, so every test starts on that form. Taps go through semantic click
 * actions, typing scrolls the form's vertical list to a field that has no node yet, and activities
 * started for a result are answered through the activity's Robolectric shadow. Outcomes are
 * checked by reading items, field values and media straight from the repositories.
 */
package com.ixvebex.collections.item

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ixvebex.collections.MainActivity
import com.ixvebex.collections.R
import com.ixvebex.collections.core.auth.AuthManager
import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.data.model.field.types.FieldTypeBarcode
import com.ixvebex.collections.core.data.model.field.types.FieldTypeBoolean
import com.ixvebex.collections.core.data.model.field.types.FieldTypeColor
import com.ixvebex.collections.core.data.model.field.types.FieldTypeDate
import com.ixvebex.collections.core.data.model.field.types.FieldTypeDropDown
import com.ixvebex.collections.core.data.model.field.types.FieldTypeHyperlink
import com.ixvebex.collections.core.data.model.field.types.FieldTypeRating
import com.ixvebex.collections.core.data.repositories.CollectionPreferencesRepository
import com.ixvebex.collections.core.data.repositories.CollectionsRepository
import com.ixvebex.collections.core.data.repositories.DropdownRepository
import com.ixvebex.collections.core.data.repositories.FieldsRepository
import com.ixvebex.collections.core.data.repositories.ItemMediaRepository
import com.ixvebex.collections.core.data.repositories.ItemsRepository
import com.ixvebex.collections.core.data.usecases.collections.CreateCollectionUseCase
import com.ixvebex.collections.core.data.usecases.dropdown.CreateDropdownUseCase
import com.ixvebex.collections.core.data.usecases.fields.CreateFieldUseCase
import com.ixvebex.collections.core.database.SupabaseClient
import com.ixvebex.collections.core.database.brilefen.BrileFenClient
import com.ixvebex.collections.core.di.DI
import com.revenuecat.purchases.Purchases
import com.ixvebex.collections.start.StandInServerRule
import io.github.jan.supabase.auth.auth
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** J25-J31 through the real screens from MainActivity, in a collection with a field of every type. */
@RunWith(AndroidJUnit4::class)
class ItemJobsTest {
    @get:Rule(order = 0)
    val standIn = StandInServerRule()

    @get:Rule(order = 1)
    val rule = createEmptyComposeRule()

    private val context = ApplicationProvider.getApplicationContext<Context>()
    private lateinit var scenario: ActivityScenario<MainActivity>
    /**
     * Empty until seed() stores the new collection's id; saved() and items() read with it.
     */
    private var collectionId = ""

    private fun str(id: Int) = context.getString(id)
    private fun shown(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    private fun waitFor(text: String) = rule.waitUntil(10_000) { shown(text) }
    /**
     * Goes through tap, so a text click also waits up to ten seconds for a clickable match.
     */
    private fun click(text: String) = tap(hasText(text))
    // Through the click action, so a floating button over the node can't take the tap.
    private fun tap(matcher: SemanticsMatcher, index: Int = 0) {
        // Waits until there are more than index clickable matches, so that [index] exists; for
        // example, index 4 needs five matches.
        rule.waitUntil(10_000) { rule.onAllNodes(matcher and hasClickAction()).fetchSemanticsNodes().size > index }
        rule.onAllNodes(matcher and hasClickAction())[index].performSemanticsAction(SemanticsActions.OnClick)
    }
    private fun clickIcon(description: String) = tap(hasContentDescription(description))
    /**
     * Requiring a vertical scroll range excludes scrollable nodes that have none, leaving the
     * form's list as the node to scroll.
     */
    private val form = hasScrollAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange)
    private fun scrollTo(matcher: SemanticsMatcher) = rule.onNode(form).performScrollToNode(matcher)
    private fun type(label: String, text: String) {
        val field = hasText(label) and hasSetTextAction()
        // A field with no node yet is scrolled into view first; a field already composed is typed
        // into directly.
        if (rule.onAllNodes(field).fetchSemanticsNodes().isEmpty()) scrollTo(field)
        rule.onNode(field).performTextReplacement(text)
    }
    private fun activity(): Activity {
        var current: Activity? = null
        // onActivity hands out the live instance; callers build a new shadow from it on each use
        // instead of keeping one.
        scenario.onActivity { current = it }
        return current!!
    }

    /** Answers the activity the screen just started for a result (picker, crop, scanner). */
    private fun answer(result: Intent): Intent {
        // peek leaves the intent queued, so the following nextStartedActivityForResult still takes
        // it before the result is delivered with RESULT_OK.
        rule.waitUntil(10_000) { shadowOf(activity()).peekNextStartedActivityForResult() != null }
        val shadow = shadowOf(activity())
        val started = shadow.nextStartedActivityForResult
        shadow.receiveResult(started.intent, Activity.RESULT_OK, result)
        rule.waitForIdle()
        // Returns the answered intent so callers can check which activity was started.
        return started.intent
    }

    /** Picks an image from the gallery, then confirms the crop screen. */
    private fun attachImage(imageFieldLabel: String = str(R.string.image)) {
        scrollTo(hasText(imageFieldLabel))
        clickIcon(str(R.string.add))
        waitFor(str(R.string.attach_image_gallery))
        click(str(R.string.attach_image_gallery))
        // Sixty-four bytes counting up from zero make a small non-empty file, and both the gallery
        // answer and the crop answer point at it.
        val file = File(context.cacheDir, "picked.jpg").apply { writeBytes(ByteArray(64) { it.toByte() }) }
        val uri = Uri.fromFile(file)
        answer(Intent().setData(uri))
        val crop = answer(Intent().putExtra("extra_output_uri", uri))
        // The second request must be the crop screen, which shows that the gallery pick led into
        // cropping.
        assertEquals("com.ixvebex.collections.ui.crop.CropImageActivity", crop.component?.className)
    }

    /** Back from the paywall to the item form, once its list is laid out again. */
    private fun backToTheForm() {
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        // Waiting until exactly one form node exists again keeps the next scrollTo from failing on
        // none or on several.
        rule.waitUntil(10_000) { !shown(str(R.string.paywall_need_help)) && rule.onAllNodes(form).fetchSemanticsNodes().size == 1 }
    }

    private fun save() = clickIcon(str(R.string.action_save))

    /** Saves the form and waits until it has closed. */
    private fun saveAndLeave() {
        save()
        // The form's required name label ends in an asterisk, so its absence means the form has
        // closed.
        rule.waitUntil(10_000) { !shown("${str(R.string.name)}*") }
    }

    @Before
    fun openACollectionWithEveryFieldType() {
        runBlocking {
            SupabaseClient.client.auth.signInAnonymously()
            BrileFenClient.connect() // as the app does after sign-in: the local schema
        }
        // The app's auth state follows the session on the main thread.
        while (runCatching { AuthManager.getCurrentUser() }.isFailure) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        // Seeding after the user exists lets the use cases write data for that user before the app
        // starts.
        seed()
        scenario = ActivityScenario.launch(MainActivity::class.java)
        waitFor("Gear")
        click("Gear")
        waitFor(str(R.string.collection_items_empty))
        clickIcon(str(R.string.add))
        waitFor("${str(R.string.name)}*")
    }

    private fun seed() = runBlocking {
        val fields = FieldsRepository()
        val create = CreateCollectionUseCase(CollectionsRepository(AuthManager), fields, CollectionPreferencesRepository(AuthManager))
        collectionId = (create("Gear") as Result.Success).data
        val add = CreateFieldUseCase(fields)
        add(collectionId, "Stars", FieldTypeRating, FieldTypeRating.Attr(), false)
        // defaultNow gives Bought a date without any input, which the first test checks.
        add(collectionId, "Bought", FieldTypeDate, FieldTypeDate.Attr(defaultNow = true), false)
        add(collectionId, "Works", FieldTypeBoolean, FieldTypeBoolean.Attr(), false)
        add(collectionId, "Shade", FieldTypeColor, FieldTypeColor.Attr(), false)
        add(collectionId, "Link", FieldTypeHyperlink, FieldTypeHyperlink.Attr(), false)
        // Serial forbids manual entry, which the scanning test depends on.
        add(collectionId, "Serial", FieldTypeBarcode, FieldTypeBarcode.Attr(allowManualEntry = false, unique = false), false)
        // The dropdown field's id comes from the Success result, and the field gets one option,
        // Tool, at sort index 0.
        val kind = (add(collectionId, "Kind", FieldTypeDropDown, FieldTypeDropDown.Attr(), false) as Result.Success).data
        CreateDropdownUseCase(DropdownRepository())(kind, "Tool", collectionId, sortIndex = 0)
    }

    private fun saved() = runBlocking { ItemsRepository().getItemsWithFieldValues(collectionId) }
    /**
     * Takes the item from each row and drops repeats by id.
     */
    private fun items() = saved().map { it.item }.distinctBy { it.id }

    @Test
    fun addAnItemWithEveryFieldTypeThenAUniqueValueIsRefused() {
        type("${str(R.string.name)}*", "Drill")
        type(str(R.string.label_description), "Cordless")
        type(str(R.string.field_type_barcode), "4006381333931")
        // One press of + from zero gives the quantity of 1.0 asserted below.
        tap(hasText("+"))
        type(str(R.string.unit), "pcs")
        type(str(R.string.quantity_min_label), "1")
        type(str(R.string.field_quick_purchase_price), "20")
        type(str(R.string.sell_price), "30")
        attachImage()
        scrollTo(hasText("Stars"))
        // The five stars: the plain clickable siblings of the label.
        val stars = hasAnySibling(hasText("Stars")) and SemanticsMatcher.keyNotDefined(SemanticsProperties.EditableText) and
            SemanticsMatcher.keyNotDefined(SemanticsProperties.Role)
        // Index 4 picks the fifth star, stored as 5.0.
        tap(stars, 4)
        scrollTo(hasText("Works"))
        tap(isToggleable() and hasAnySibling(hasText("Works")))
        scrollTo(hasText("Shade"))
        // Tapping 20 pixels into the Shade node opens the colour dialog, where the hex is typed
        // and confirmed with OK.
        rule.onNode(hasText("Shade")).performTouchInput { click(Offset(20f, 20f)) }
        type("Hex", "FF0000")
        click(str(R.string.action_ok))
        type("Link", "https://example.com/drill")
        scrollTo(hasText(str(R.string.dropdown_select_hint)))
        click(str(R.string.dropdown_select_hint))
        click("Tool")
        saveAndLeave()
        waitFor("Drill")
        val item = items().single()
        assertEquals(listOf("Drill", "Cordless", "4006381333931"), listOf(item.name, item.description, item.barcode))
        assertEquals(1.0, item.quantity)
        assertTrue(item.imagePath!!.startsWith("local://"))
        val values = saved().flatMap { it.fieldValues }.associateBy { it.fieldLabel }
        assertEquals(5.0, values.getValue("Stars").valueNumber)
        assertEquals(true, values.getValue("Works").valueBool)
        // Uppercased so the comparison ignores the letter case in which the hex was stored.
        assertEquals("#FF0000", values.getValue("Shade").valueText?.uppercase())
        assertEquals("https://example.com/drill", values.getValue("Link").valueText)
        assertEquals("Tool", values.getValue("Kind").optionLabel)
        assertTrue(values.getValue("Bought").valueDate != null)

        // A second item with the same value in the unique barcode field is refused, and the form stays.
        clickIcon(str(R.string.add))
        waitFor("${str(R.string.name)}*")
        type("${str(R.string.name)}*", "Drill 2")
        type(str(R.string.field_type_barcode), "4006381333931")
        save()
        // The check runs on a background thread; the toast follows on the main thread.
        repeat(200) { if (ShadowToast.getTextOfLatestToast() == null) { Thread.sleep(50); rule.waitForIdle() } }
        // The expected message has the barcode field's label formatted into the duplicate error.
        assertEquals(context.getString(R.string.error_duplicate_unique_field, str(R.string.field_type_barcode)), ShadowToast.getTextOfLatestToast())
        // The new-item title still showing means the form stayed open, and only the first item is
        // stored.
        assertTrue(shown(str(R.string.new_item_title)))
        assertEquals(1, items().size)
    }

    @Test
    fun editAsksToDiscardStepsTheQuantityAndAddsThenRemovesAnImage() {
        type("${str(R.string.name)}*", "Lamp")
        saveAndLeave()
        waitFor("Lamp")
        click("Lamp")
        waitFor(str(R.string.item_details_title))
        clickIcon(str(R.string.action_edit))
        waitFor("${str(R.string.name)}*")

        // In edit mode an image is stored at once; a free user's second image opens the restriction sheet.
        attachImage()
        val itemId = items().single().id
        // The media row for the item is polled until exactly one exists.
        rule.waitUntil(10_000) { runBlocking { ItemMediaRepository().getItemMediaByItemId(itemId) }.size == 1 }
        clickIcon(str(R.string.add))
        waitFor(str(R.string.restriction_images_title))
        click(str(R.string.learn_more))
        waitFor(str(R.string.paywall_need_help))
        backToTheForm()
        scrollTo(hasText(str(R.string.image)))
        // In edit mode, delete removes the stored media at once, before any save.
        clickIcon(str(R.string.action_delete))
        rule.waitUntil(10_000) { runBlocking { ItemMediaRepository().getItemMediaByItemId(itemId) }.isEmpty() }

        type("${str(R.string.name)}*", "Desk lamp")
        // Back with an unsaved rename opens the discard dialog; Keep editing returns to the form
        // with the typed name still in place.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        waitFor(str(R.string.discard_changes_title))
        click(str(R.string.keep_editing))
        // Two presses from zero give the quantity of 2.0 checked after saving.
        repeat(2) { tap(hasText("+")) }
        saveAndLeave()
        waitFor("Desk lamp")
        assertEquals(2.0, items().single().quantity)
    }

    @Test
    fun aFreeNewItemTakesOnePhotoAndProTakesMore() {
        type("${str(R.string.name)}*", "Vase")
        attachImage()
        clickIcon(str(R.string.add))
        waitFor(str(R.string.restriction_images_title))
        click(str(R.string.learn_more))
        waitFor(str(R.string.paywall_need_help))
        // Pro is granted while the paywall is open, so after going back the form accepts a second
        // image.
        Purchases.sharedInstance.grantForTestOnly(entitlementId = "Pro")
        rule.waitUntil(5_000) { DI.provideRestrictionManager().isPro.value }
        backToTheForm()
        attachImage()
        save()
        rule.waitUntil(10_000) { !shown(str(R.string.new_item_title)) }
        waitFor("Vase")
        val itemId = items().single().id
        // Both picks must end up as media of the saved item; the count is polled because it can
        // lag the save.
        rule.waitUntil(10_000) { runBlocking { ItemMediaRepository().getItemMediaByItemId(itemId) }.size == 2 }
    }

    @Test
    fun detailsCopyAValueOpenTheLinkShareTheItemAndShowTheImage() {
        type("${str(R.string.name)}*", "Kettle")
        type(str(R.string.unit), "pcs")
        type("Link", "https://example.com/kettle")
        attachImage()
        saveAndLeave()
        waitFor("Kettle")
        click("Kettle")
        waitFor(str(R.string.item_details_title))

        scrollTo(hasText("pcs"))
        // A long press on a shown value copies it to the clipboard.
        rule.onNode(hasText("pcs")).performTouchInput { longClick() }
        val clipboard = context.getSystemService(ClipboardManager::class.java)!!
        assertEquals("pcs", clipboard.primaryClip!!.getItemAt(0).text)

        scrollTo(hasText("https://example.com/kettle"))
        // Clearing queued intents first makes nextStartedActivity return the one started by this
        // click.
        shadowOf(activity()).clearNextStartedActivities()
        click("https://example.com/kettle")
        val opened = shadowOf(activity()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to Uri.parse("https://example.com/kettle"), opened.action to opened.data)

        shadowOf(activity()).clearNextStartedActivities()
        clickIcon(str(R.string.action_share))
        rule.waitUntil(10_000) { shadowOf(activity()).peekNextStartedActivity() != null }
        val chooser = shadowOf(activity()).nextStartedActivity
        // Sharing starts a chooser; the actual SEND intent is carried as its EXTRA_INTENT.
        val sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_CHOOSER to Intent.ACTION_SEND, chooser.action to sent.action)
        val text = sent.getStringExtra(Intent.EXTRA_TEXT)!!
        // Passing text as the message shows the whole shared body if a check fails.
        assertTrue(text, text.startsWith("Kettle") && "Link: https://example.com/kettle" in text && "${str(R.string.unit)}: pcs" in text)

        // J28: the image opens full screen.
        scrollTo(hasContentDescription(str(R.string.image)))
        clickIcon(str(R.string.image))
        rule.waitUntil(10_000) { !shown(str(R.string.item_details_title)) }
        // The image's content description still shows on the full-screen view after the details
        // title has gone.
        assertTrue(shown(str(R.string.image)))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes the product's downloaded image
    fun scannedCodesFillTheBarcodeFieldAndAreLookedUpOnline() {
        // Typing into a field whose settings forbid manual entry is refused.
        type("Serial", "123")
        // The refusal is checked at once, without polling.
        assertEquals(str(R.string.barcode_manual_entry_not_allowed), ShadowToast.getTextOfLatestToast())

        // An unknown code is not found by either API; a known code fills the field and the lookup offers its
        // product, which prefills the form.
        scrollTo(hasText(str(R.string.field_type_barcode)))
        clickIcon(str(R.string.scan_barcode))
        // The scanner's result arrives in the scanned_value extra; this code ends with the
        // not-found message.
        answer(Intent().putExtra("scanned_value", "1234567890128"))
        waitFor(str(R.string.barcode_lookup_not_found))
        clickIcon(str(R.string.scan_barcode))
        val scan = answer(Intent().putExtra("scanned_value", "4006381333931"))
        // The answered request must have started the barcode scanner activity.
        assertEquals("com.ixvebex.collections.ui.barcode.BarcodeScannerActivity", scan.component?.className)
        waitFor("Stabilo Point 88 Fineliner")
        click(str(R.string.action_ok))
        rule.waitUntil(10_000) { !shown("Stabilo") } // the sheet (its brand line) stays until the image is in
        assertTrue(shown("4006381333931"))
        assertTrue(shown("Stabilo Point 88 Fineliner"))
        assertTrue(shown("Fineliner pen with a 0.4 mm tip, black."))

        // The product's image came with it.
        saveAndLeave()
        assertTrue(items().single().imagePath!!.startsWith("local://"))
    }
}
