/*
 * Tests the settings, about and debug features of the app, driving most of them through
 * MainActivity's drawer and screens. Each test signs in anonymously, launches the app and reaches
 * Home, first following the wizard if it appears. Choices are made by tapping nodes, and the test
 * then reads back what was stored, through PreferencesManager or DI.settings(), often polling
 * because the writes land later. The general settings test closes the activity and launches it
 * again to check that the choices persist. The about test reads the intents Robolectric records
 * for started activities, and the debug test calls DI's debug view model directly, then deletes
 * the rows it generated.
 */
package com.ixvebex.collections.settings

import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.assertIsNotSelected
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeRight
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ixvebex.collections.MainActivity
import com.ixvebex.collections.R
import com.ixvebex.collections.core.common.ItemClickAction
import com.ixvebex.collections.core.common.ThemeMode
import com.ixvebex.collections.core.constants.BarcodeFormats
import com.ixvebex.collections.core.data.model.settings.CropAspect
import com.ixvebex.collections.core.data.model.settings.barcodeFormats
import com.ixvebex.collections.core.data.model.settings.cropAspectSpec
import com.ixvebex.collections.core.data.model.settings.showCropActivity
import com.ixvebex.collections.core.data.repositories.PreferencesManager
import com.ixvebex.collections.core.database.SupabaseClient
import com.ixvebex.collections.core.database.brilefen.BrileFenClient
import com.ixvebex.collections.core.di.DI
import com.ixvebex.collections.debug.presentation.viewmodel.DebugEvent
import com.ixvebex.collections.start.StandInServerRule
import io.github.jan.supabase.auth.auth
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** J51-J53 through the real screens from MainActivity; J56's debug view model (its screens are not reachable in a release build). */
@RunWith(AndroidJUnit4::class)
class SettingsJobsTest {
    /**
     * The lower order makes this the outer rule, so the server is up and the earlier session is
     * cleared before anything launches.
     */
    @get:Rule(order = 0)
    val standIn = StandInServerRule()

    @get:Rule(order = 1)
    val rule = createEmptyComposeRule()

    /**
     * An Application rather than a Context is kept because shadowOf(app) below needs it to read
     * the activities started from the about screen.
     */
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /** Clicks through the node's click action, once it is there and the screen is idle (no touch lands mid-transition). */
    private fun SemanticsNodeInteraction.tap() {
        rule.waitForIdle()
        performSemanticsAction(SemanticsActions.OnClick)
        rule.waitForIdle()
    }

    private fun str(id: Int) = app.getString(id)
    /**
     * Unlike a substring search, this matches the node's whole text, so a bare title does not
     * match a longer label that merely starts with it.
     */
    private fun shown(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    private fun waitFor(text: String) = rule.waitUntil(10_000) { shown(text) }
    /**
     * Waits up to ten seconds for a clickable node with exactly this text, then taps the first
     * one, so it also works right after a navigation.
     */
    private fun click(text: String) {
        val node = hasText(text) and hasClickAction()
        rule.waitUntil(10_000) { rule.onAllNodes(node).fetchSemanticsNodes().isNotEmpty() }
        rule.onAllNodes(node).onFirst().tap()
    }
    /**
     * Unlike click, there is no wait: the node must already exist. It is scrolled into view first
     * because these entries can sit below the visible part of a list.
     */
    private fun scrollClick(text: String) = rule.onAllNodes(hasText(text) and hasClickAction()).onFirst().performScrollTo().tap()
    /**
     * Options are looked up by a content description of the form "Title: Option", for example the
     * theme title and the dark label joined by ": ".
     */
    private fun setting(description: String) = rule.onNodeWithContentDescription(description)


    /** Launches the app and reaches Home; a first-run wizard is followed to a "Books" collection from its template. */
    private fun launchToHome(): ActivityScenario<MainActivity> {
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        // The first screen can be either Home or the wizard, so the wait accepts whichever text
        // appears first.
        rule.waitUntil(10_000) { shown(str(R.string.collections_title)) || shown(str(R.string.wizard_goal_title)) }
        if (shown(str(R.string.wizard_goal_title))) {
            click(str(R.string.wizard_goal_personal_collections))
            waitFor(str(R.string.template_selection_title))
            click(str(R.string.template_books))
            waitFor(str(R.string.collection_items_empty))
            // The number of screens between the new collection and Home is not fixed, so back is
            // pressed, and the screen let settle, until the collections title shows.
            while (!shown(str(R.string.collections_title))) {
                scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
                rule.waitForIdle()
            }
        }
        waitFor(str(R.string.collections_title))
        return scenario
    }

    private fun startGuest(): ActivityScenario<MainActivity> {
        // The anonymous session exists before launch, and the rule has already dropped any session
        // left by an earlier test.
        runBlocking { SupabaseClient.client.auth.signInAnonymously() }
        return launchToHome()
    }

    /**
     * Opens the drawer and then taps each entry in order, for example Settings and then General,
     * waiting for idle after each tap.
     */
    private fun openFromDrawer(vararg entries: Int) {
        rule.onRoot().performTouchInput { swipeRight() }
        entries.forEach { click(str(it)).also { rule.waitForIdle() } }
    }

    @Test
    fun generalSettingsAreStoredAppliedAndSurviveARestart() {
        val first = startGuest()
        openFromDrawer(R.string.settings, R.string.settings_general_title)
        waitFor(str(R.string.settings_theme_title))
        // Each option's content description joins its setting title and its value, so a single tap
        // selects one exact choice.
        val theme = str(R.string.settings_theme_title)
        val dark = "$theme: ${str(R.string.settings_theme_dark)}"
        val edit = "${str(R.string.settings_item_action_title)}: ${str(R.string.settings_item_action_edit)}"
        // Selection is polled because it shows only after the stored value comes back; runCatching
        // turns a failed assertIsSelected into a false result, so waitUntil keeps trying.
        listOf(dark, edit, "${str(R.string.aspect_ratio)}: ${str(R.string.square)}").forEach {
            setting(it).performScrollTo().tap()
            rule.waitUntil(5_000) { runCatching { setting(it).assertIsSelected() }.isSuccess }
        }
        // A new PreferencesManager on the same Application reads what the screens wrote, and
        // first() takes the value stored at that moment.
        val prefs = PreferencesManager(app)
        assertEquals(ThemeMode.DARK, runBlocking { prefs.getThemeMode().first() })
        assertEquals(ItemClickAction.EDIT, runBlocking { prefs.getItemClickAction().first() })
        // The crop aspect is read from DI.settings(), which can lag behind the tap, so it is
        // polled rather than read once.
        rule.waitUntil(5_000) { runBlocking { DI.settings().get(cropAspectSpec) } == CropAspect.SQUARE }

        // Turning the crop screen off hides the aspect choices and resets the aspect to free.
        rule.onNode(isToggleable()).performScrollTo().tap()
        rule.waitUntil(5_000) { !runBlocking { DI.settings().get(showCropActivity) } }
        assertFalse(shown(str(R.string.aspect_ratio)))
        assertEquals(CropAspect.FREE, runBlocking { DI.settings().get(cropAspectSpec) })

        // Closing the first activity and launching a new one in the same process shows that the
        // choices were stored, not merely held by the first screen.
        first.close()
        launchToHome()
        openFromDrawer(R.string.settings, R.string.settings_general_title)
        waitFor(theme)
        setting(dark).assertIsSelected()
        // Only one theme can be selected, so the system option must now be off.
        setting("$theme: ${str(R.string.settings_theme_system)}").assertIsNotSelected()
        setting(edit).assertIsSelected()
        rule.onNode(isToggleable()).assertIsOff()
    }

    @Test
    fun barcodeFormatsChosenAreStoredForTheScanner() {
        startGuest()
        openFromDrawer(R.string.settings, R.string.settings_barcode_scanner_title)
        waitFor(str(R.string.barcode_formats_linear))
        scrollClick("QR CODE")
        scrollClick("EAN 8")
        // The set is polled until it shrinks by two and then compared exactly, so removing any
        // other format would fail the test.
        rule.waitUntil(5_000) { runBlocking { DI.settings().get(barcodeFormats) }.size == BarcodeFormats.ALL_FORMATS.size - 2 }
        assertEquals(BarcodeFormats.ALL_FORMATS - "QR_CODE" - "EAN_8", runBlocking { DI.settings().get(barcodeFormats) })
    }

    @Test
    fun aboutLinksSendTheirIntentsAndTheDebugEntryIsHidden() {
        startGuest()
        rule.onRoot().performTouchInput { swipeRight() }
        // Right after the swipe, the drawer must not list a debug entry.
        assertFalse(shown(str(R.string.debug)))
        click(str(R.string.about_title))
        waitFor(str(R.string.about_request_feature))
        // Robolectric records every activity the app starts, and nextStartedActivity takes the
        // oldest one not yet read, so each tap here must start exactly one activity.
        val sent = mutableListOf<Intent>()
        listOf(
            R.string.about_request_feature, R.string.about_report_bug, R.string.about_reddit,
            R.string.about_telegram, R.string.about_rate_app, R.string.about_share_app,
        ).forEach {
            scrollClick(str(it))
            sent += shadowOf(app).nextStartedActivity
        }
        // The six taps give two mail intents, three view intents and one chooser, in the order of
        // the list above.
        assertEquals(
            listOf(Intent.ACTION_SENDTO, Intent.ACTION_SENDTO, Intent.ACTION_VIEW, Intent.ACTION_VIEW, Intent.ACTION_VIEW, Intent.ACTION_CHOOSER),
            sent.map { it.action },
        )
        assertTrue(sent[0].dataString!!.startsWith("mailto:"))
        // subList(2, 5) excludes its end, so it takes the three view intents and checks their URI
        // schemes.
        assertEquals(listOf("reddit", "tg", "market"), sent.subList(2, 5).map { it.data!!.scheme })
        // The chooser carries the share intent as its EXTRA_INTENT, and the shared text has to
        // include the app's package name.
        val shared = sent[5].getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT)!!.contains(app.packageName))
    }

    @Test
    fun debugViewModelListsTheTablesAndGeneratesTShirts() {
        startGuest()
        // The view model comes straight from DI, so this test needs no debug screen.
        val debug = DI.provideDebugViewModel()
        val messages = mutableListOf<String>()
        // Events are collected on the main dispatcher into a list, and every event is read as a
        // ShowMessage.
        val collecting = GlobalScope.launch(Dispatchers.Main) { debug.events.collect { messages += (it as DebugEvent.ShowMessage).message } }
        // Under Robolectric the main looper runs queued work only when it is idled, so each poll
        // idles it before reading the view model's state or the messages.
        fun idle() = shadowOf(Looper.getMainLooper()).idle()
        rule.waitUntil(10_000) { idle(); !debug.uiState.value.isLoading }
        assertTrue(debug.uiState.value.tables.any { it.name == "collection_items" })
        // The count is taken before generating, so the check below compares the difference of 50
        // rather than a total.
        val before = runBlocking { DI.itemsRepository().getTotalItemCount() }
        debug.generateTShirtData()
        rule.waitUntil(20_000) { idle(); messages.isNotEmpty() }
        // The collector runs in GlobalScope and would outlive the test, so it is cancelled once
        // the message has arrived.
        collecting.cancel()
        assertEquals("Created T-shirt collection with 50 items", messages.single())
        assertEquals(before + 50, runBlocking { DI.itemsRepository().getTotalItemCount() })
        // The local database outlives the test: the items go, so no later test meets the free item limit.
        runBlocking { BrileFenClient.database.execute("DELETE FROM collection_items WHERE collection_id IN (SELECT id FROM collections WHERE name = ?)", listOf("T-shirts")) }
    }
}
