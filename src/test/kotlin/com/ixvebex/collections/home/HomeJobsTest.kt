/*
 * Runs the home flows end to end from MainActivity under Robolectric, with StandInServerRule set
 * up around the compose rule, and checks the results by reading repositories directly. The helpers
 * find nodes by their visible text, wait up to ten seconds for text to appear or disappear, and
 * press back through the activity's dispatcher. Each test starts in one of three ways: as a new
 * guest at the template picker, as a guest signed in before launch, or as an account whose data is
 * seeded between two launches. Every launch assigns scenario, and close() shuts it down after each
 * test.
 */
package com.ixvebex.collections.home

import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeRight
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ixvebex.collections.BuildConfig
import com.ixvebex.collections.MainActivity
import com.ixvebex.collections.R
import com.ixvebex.collections.core.auth.AuthManager
import com.ixvebex.collections.core.auth.AuthState
import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.common.ext.toHex
import com.ixvebex.collections.core.data.repositories.CollectionPreferencesRepository
import com.ixvebex.collections.core.data.repositories.CollectionsRepository
import com.ixvebex.collections.core.data.repositories.DropdownRepository
import com.ixvebex.collections.core.data.repositories.FieldsRepository
import com.ixvebex.collections.core.data.usecases.collections.CreateCollectionUseCase
import com.ixvebex.collections.core.database.SupabaseClient
import com.ixvebex.collections.core.di.DI
import com.ixvebex.collections.core.theme.PastelPink
import com.ixvebex.collections.start.StandInServerRule
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.providers.builtin.Email
import java.util.UUID
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** J7-J16 through the real screens from MainActivity. */
@RunWith(AndroidJUnit4::class)
class HomeJobsTest {
    @get:Rule(order = 0)
    val standIn = StandInServerRule()

    @get:Rule(order = 1)
    val rule = createEmptyComposeRule()

    private val context = ApplicationProvider.getApplicationContext<Context>()
    private lateinit var scenario: ActivityScenario<MainActivity>

    private fun str(id: Int) = context.getString(id)
    /**
     * Returns whether any node matches instead of asserting, so it can be polled and is simply
     * false while nothing matches.
     */
    private fun shown(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    private fun waitFor(text: String) = rule.waitUntil(10_000) { shown(text) }
    private fun waitGone(text: String) = rule.waitUntil(10_000) { !shown(text) }
    /**
     * Limiting the match to clickable nodes skips plain labels that share the text; onFirst takes
     * the first match when several exist.
     */
    private fun click(text: String) = rule.onAllNodes(hasText(text) and hasClickAction()).onFirst().performClick()
    /**
     * Unlike click, onNode needs exactly one clickable node with that text, so an ambiguous long
     * press fails.
     */
    private fun longPress(text: String) = rule.onNode(hasText(text) and hasClickAction()).performTouchInput { longClick() }
    private fun back() = scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
    /**
     * Builds a repository over AuthManager on each call and reads the collections synchronously
     * for assertions.
     */
    private fun collections() = runBlocking { CollectionsRepository(AuthManager).getCollections() }

    private fun launch() {
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    /** A live activity would take the next test's sign-in for its own. */
    @After
    fun close() {
        // A test that fails before launch leaves scenario uninitialised, and the check keeps
        // close() from throwing in that case.
        if (::scenario.isInitialized) scenario.close()
    }

    /** A new guest has no collections, so the goal wizard opens; a goal leads to the template picker. */
    private fun newGuestAtTemplatePicker() {
        launch()
        waitFor(str(R.string.auth_sign_in_anonymously))
        click(str(R.string.auth_sign_in_anonymously))
        waitFor(str(R.string.wizard_goal_title))
        click(str(R.string.wizard_goal_personal_collections))
        waitFor(str(R.string.template_selection_title))
    }

    /** A guest signed in before the app starts. */
    private fun guestAtHome(setUp: suspend () -> Unit = {}) {
        runBlocking {
            SupabaseClient.client.auth.signInAnonymously()
            // Settled before the start, so the app sees a session, not a sign-in.
            AuthManager.authState.first { it is AuthState.Authenticated }
            // setUp runs after authentication, so its writes happen as the guest, and before
            // launch, so the app finds them on its first screen.
            setUp()
        }
        launch()
    }

    /** From a new collection's items back to Home (the first-item sheet, if open, takes one back). */
    private fun backToHome() {
        waitFor(str(R.string.collection_items_empty))
        // At most three backs are pressed, and each one is skipped once the Home title shows, so
        // an extra sheet on top costs one more back without going past Home.
        repeat(3) { if (!shown(str(R.string.collections_title))) { back(); rule.waitForIdle() } }
        waitFor(str(R.string.collections_title))
    }

    @Test
    fun templatePickerCreatesACollectionWithItsFieldsThenItIsDeletedAfterConfirm() {
        newGuestAtTemplatePicker()
        click(str(R.string.template_books))
        backToHome()
        // single also asserts that the template created exactly one collection.
        val books = collections().single()
        assertEquals(str(R.string.template_books) to "📚", books.name to books.emoji)
        val fields = runBlocking { FieldsRepository().getCollectionFields(books.id) }
        assertEquals(12, fields.size) // six system fields and six of the template
        val format = fields.single { it.fieldSpecs.label == str(R.string.template_field_format) }
        assertEquals(
            setOf("Hardcover", "Paperback", "Ebook", "Audiobook"),
            runBlocking { DropdownRepository().getDropDowns(format.id) }.map { it.label }.toSet(),
        )
        // Quantity 0 with format argument 0 gives the plural text the new collection's card shows
        // for zero items.
        waitFor(context.resources.getQuantityString(R.plurals.collection_items_count, 0, 0))

        longPress(str(R.string.template_books))
        // The first Delete is the long-press menu entry; the second confirms the dialog.
        click(str(R.string.action_delete))
        waitFor(str(R.string.collection_delete_confirmation_title))
        click(str(R.string.action_delete))
        waitFor(str(R.string.collection_delete_success))
        waitGone(str(R.string.template_books))
        assertTrue(collections().isEmpty())
    }

    @Test
    fun customCollectionNeedsANameThenOpensAndIsRenamed() {
        newGuestAtTemplatePicker()
        click(str(R.string.collection_new_title))
        waitFor(str(R.string.collection_emoji_choose))
        // Saving with an empty name must show the error and write nothing, which the empty list of
        // collections confirms.
        rule.onNodeWithContentDescription(str(R.string.action_save)).performClick()
        waitFor(str(R.string.error_label_empty))
        assertTrue(collections().isEmpty())

        rule.onNode(hasSetTextAction()).performTextReplacement("Vinyl")
        click(str(R.string.collection_emoji_choose))
        rule.onAllNodesWithText("🎮").onFirst().performClick()
        // Colour swatches are found by their hex value as content description.
        rule.onNodeWithContentDescription(PastelPink.toHex()).performClick()
        rule.onNodeWithContentDescription(str(R.string.action_save)).performClick()
        backToHome()
        val vinyl = collections().single()
        assertEquals(Triple("Vinyl", "🎮", PastelPink.toHex()), Triple(vinyl.name, vinyl.emoji, vinyl.color))
        waitFor("Vinyl")

        longPress("Vinyl")
        click(str(R.string.action_edit))
        waitFor(str(R.string.collection_edit_title))
        rule.onNode(hasSetTextAction()).performTextReplacement("Records")
        rule.onNodeWithContentDescription(str(R.string.action_save)).performClick()
        waitGone(str(R.string.collection_edit_title))
        waitFor("Records")
        assertEquals(listOf("Records"), collections().map { it.name })
    }

    @Test
    fun whatsNewShowsOnceAfterAnUpdate() {
        // Storing a version one below the build's makes this launch count as an update.
        guestAtHome { DI.providePreferencesManager().setLastKnownVersionCode(BuildConfig.VERSION_CODE - 1) }
        waitFor(str(R.string.whats_new_title))
        click(str(R.string.action_ok))
        waitGone(str(R.string.whats_new_title))
        // Dismissing the dialog stores the current version code; waiting for that write keeps the
        // second launch from racing it.
        rule.waitUntil(10_000) { DI.providePreferencesManager().getLastKnownVersionCode() == BuildConfig.VERSION_CODE }
        scenario.close()

        launch()
        waitFor(str(R.string.collections_title))
        // waitForIdle gives the dialog time to appear, if it were going to, before the assertion
        // that it is absent.
        rule.waitForIdle()
        assertTrue(!shown(str(R.string.whats_new_title)))
    }

    @Test
    fun drawerOpensItsScreensAndTheSupportEmail() {
        guestAtHome()
        waitFor(str(R.string.collections_title))
        // Each pair is a drawer entry and a text only its screen shows; the loop opens each
        // screen, goes back, and waits for the text to vanish before the next swipe.
        for ((entry, screenText) in listOf(
            R.string.settings to R.string.settings_general_title,
            R.string.about_title to R.string.about_request_feature,
            R.string.plans_in_context_of_paywall to R.string.paywall_need_help,
        )) {
            // A right swipe on the root opens the drawer again for each entry.
            rule.onRoot().performTouchInput { swipeRight() }
            click(str(entry))
            waitFor(str(screenText))
            back()
            waitGone(str(screenText))
        }
        rule.onRoot().performTouchInput { swipeRight() }
        click(str(R.string.support))
        var sent: Intent? = null
        // The intent is read once after the tap; if nothing was started, sent stays null and the
        // action assertion fails.
        scenario.onActivity { sent = shadowOf(it).nextStartedActivity }
        assertEquals(Intent.ACTION_SENDTO, sent?.action)
        assertEquals("mailto", sent?.data?.scheme)
    }

    /** An account signed up before the start; [setUp] runs as that user once the app made its tables, then the app starts again. */
    private fun accountAtHome(setUp: suspend (userId: String) -> Unit) {
        runBlocking {
            SupabaseClient.client.auth.signUpWith(Email) {
                // A random UUID keeps every run's address unused, so the sign-up always creates a
                // new account.
                email = "home-${UUID.randomUUID()}@example.com"
                password = "secret1"
            }
            AuthManager.authState.first { it is AuthState.Authenticated }
        }
        // The first launch only waits for Home and then closes, so setUp writes while no activity
        // is running; the relaunch then loads the seeded data from the start.
        launch()
        waitFor(str(R.string.collections_title))
        scenario.close()
        runBlocking { setUp(AuthManager.getCurrentUser().id) }
        launch()
        waitFor(str(R.string.collections_title))
    }

    @Test
    fun syncBannerForAnAccountWithMoreThanFiveItemsOpensPlansAndIsDismissed() {
        accountAtHome {
            // The flag is reset first so that a dismissal stored earlier cannot hide the banner.
            DI.providePreferencesManager().setSyncBannerDismissed(false)
            val create = CreateCollectionUseCase(CollectionsRepository(AuthManager), FieldsRepository(), CollectionPreferencesRepository(AuthManager))
            val id = (create("Tools") as Result.Success).data
            val fields = FieldsRepository().getCollectionFields(id)
            // Six items with no values put the account above the five items the test name refers
            // to.
            repeat(6) { DI.createItemUseCase(id, emptyMap(), fields) }
        }
        waitFor(str(R.string.cloud_sync_off_banner))
        click(str(R.string.upgrade))
        waitFor(str(R.string.paywall_need_help))
        back()
        waitFor(str(R.string.cloud_sync_off_banner))
        // Closing the banner must store the dismissal, which the preferences manager then reports.
        rule.onNodeWithContentDescription(str(R.string.close)).performClick()
        waitGone(str(R.string.cloud_sync_off_banner))
        assertTrue(DI.providePreferencesManager().isSyncBannerDismissed())
    }
}
