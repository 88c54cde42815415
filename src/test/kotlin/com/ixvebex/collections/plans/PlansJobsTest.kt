/*
 * Tests the plan limits and the paywall by driving MainActivity's screens with Compose test rules,
 * on an account the test creates through the Supabase client. StandInServerRule runs first, so
 * each test starts against StandInServer with no leftover session. Then each test launches
 * MainActivity itself through ActivityScenario. The helpers find nodes by resource strings and
 * poll with waitUntil before acting, so each step begins only once the screen has settled. The
 * first test seeds rows into the local items table to reach the free limit, then follows the
 * blocked actions until Pro is granted. The second test opens the paywall from the drawer, then
 * checks that a purchase and a restore leave isPro false.
 */
package com.ixvebex.collections.plans

import android.content.Context
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeRight
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ixvebex.collections.MainActivity
import com.ixvebex.collections.R
import com.ixvebex.collections.core.database.SupabaseClient
import com.ixvebex.collections.core.di.DI
import com.ixvebex.collections.start.StandInServerRule
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.providers.builtin.Email
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import androidx.compose.ui.test.onNodeWithContentDescription
import com.ixvebex.collections.core.auth.AuthManager
import com.ixvebex.collections.core.data.repositories.CollectionsRepository
import com.ixvebex.collections.core.database.brilefen.BrileFenClient
import com.revenuecat.purchases.Purchases
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import java.util.UUID

/** J48: the plans and the billing stand-in, through the real screens from MainActivity. */
@RunWith(AndroidJUnit4::class)
class PlansJobsTest {
    /**
     * JUnit applies the lower order as the outer rule, so the server is running and any old
     * session is cleared before the compose rule or any activity starts.
     */
    @get:Rule(order = 0)
    val standIn = StandInServerRule()

    /**
     * The empty rule launches no activity; each test launches MainActivity itself, which lets a
     * test sign up before the first screen appears.
     */
    @get:Rule(order = 1)
    val rule = createEmptyComposeRule()

    /**
     * Screen text is matched through the app's own string resources, so the lookups follow
     * whatever wording the resources hold.
     */
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /** Clicks through the node's click action, once it is there and the screen is idle (no touch lands mid-transition). */
    private fun SemanticsNodeInteraction.tap() {
        rule.waitForIdle()
        performSemanticsAction(SemanticsActions.OnClick)
        rule.waitForIdle()
    }

    private fun str(id: Int) = context.getString(id)
    /**
     * The match is on a substring, so a label inside a longer text counts as shown.
     * fetchSemanticsNodes returns an empty list when nothing matches, so polling with it never
     * throws.
     */
    private fun shown(text: String) = rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    /**
     * waitUntil throws once ten seconds pass without the text, which fails the test at the step
     * that stalled.
     */
    private fun waitFor(text: String) = rule.waitUntil(10_000) { shown(text) }
    /**
     * The node must both contain the text and be clickable, which skips titles that share the
     * words; onFirst picks one when several buttons match.
     */
    private fun button(text: String) = rule.onAllNodes(hasText(text, substring = true) and hasClickAction()).onFirst()

    /**
     * A random address gives every call a new account, so repeated runs against the shared server
     * never collide on an email. The session exists before launch, so the app opens straight on
     * the collections screen.
     */
    private fun startSignedIn() {
        runBlocking { SupabaseClient.client.auth.signUpWith(Email) { email = "plans-${UUID.randomUUID()}@example.com"; password = "secret1" } }
        ActivityScenario.launch(MainActivity::class.java)
        waitFor(str(R.string.collections_title))
    }

    @Test
    fun freeLimitsLeadToTheRestrictionSheetAndPaywallUntilProIsGranted() {
        // The scenario is kept for onActivity, which the back presses below go through.
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        waitFor(str(R.string.auth_sign_in_anonymously))
        button(str(R.string.auth_sign_in_anonymously)).tap()
        waitFor(str(R.string.wizard_goal_title))
        button(str(R.string.wizard_goal_personal_collections)).tap()
        waitFor(str(R.string.template_selection_title))
        button(str(R.string.template_books)).tap()
        waitFor(str(R.string.collection_items_empty))

        // The free plan's 150 items, already there.
        val books = runBlocking { CollectionsRepository(AuthManager).getCollections() }.single().id
        // Rows go straight into the local collection_items table, skipping the item screens, so
        // reaching the limit costs no UI steps. name_lower carries the lowercased name, for
        // example "Item 3" and "item 3".
        runBlocking {
            repeat(150) {
                BrileFenClient.database.execute(
                    "INSERT INTO collection_items (id, created_at, collection_id, name, name_lower, updated_at, active) VALUES (?, ?, ?, ?, ?, ?, 1)",
                    listOf(UUID.randomUUID().toString(), "2024-01-01T00:00:00Z", books, "Item $it", "item $it", "2024-01-01T00:00:00Z"),
                )
            }
        }
        // The add button is found by its content description, because it shows no text.
        fun addItem() = rule.onNodeWithContentDescription(str(R.string.add)).tap()
        // Export sits in the items screen's overflow menu, so the menu is opened first and the
        // entry then tapped by its text.
        fun export() {
            // The items screen's menu, once the screen above it has gone.
            rule.waitUntil(10_000) { rule.onAllNodesWithContentDescription("More").fetchSemanticsNodes().isNotEmpty() }
            rule.onNodeWithContentDescription("More").tap()
            button("Export").tap()
        }

        // The collection already holds the limit, so adding an item opens the restriction sheet,
        // and learn more leads on to the paywall.
        addItem()
        waitFor(str(R.string.restriction_limit_title))
        button(str(R.string.learn_more)).tap()
        waitFor(str(R.string.paywall_lifetime_pro_column))
        // Back goes through the activity's dispatcher, so the test needs no back button on the
        // paywall; the Books title shows once the items screen is back on top.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        waitFor(str(R.string.template_books))
        // Export is blocked by the same limit, and its restriction message is dismissed with
        // cancel so that the later actions start from the items screen.
        export()
        waitFor(str(R.string.restriction_limit_message))
        button(str(R.string.cancel)).tap()

        Purchases.sharedInstance.grantForTestOnly(entitlementId = "Pro")
        // isPro is read as a state value, so the test polls it for up to five seconds before
        // trying the blocked actions again.
        rule.waitUntil(5_000) { DI.provideRestrictionManager().isPro.value }
        // With Pro, the same add tap opens the new item form instead of the sheet, and after
        // leaving the form, export shows its description screen.
        addItem()
        waitFor(str(R.string.new_item_title))
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        export()
        waitFor(str(R.string.export_description))
    }

    @Test
    fun paywallListsThePlansAPurchaseEndsWithoutProAndRestoreFindsNone() {
        // This test starts from a signed-up account rather than the anonymous wizard path.
        startSignedIn()
        // A right swipe on the root opens the navigation drawer that holds the plans entry.
        rule.onRoot().performTouchInput { swipeRight() }
        button(str(R.string.plans_in_context_of_paywall)).tap()
        waitFor(str(R.string.paywall_lifetime_pro_column))
        // Both sync plan headers have to be on the paywall next to the lifetime column.
        listOf(R.string.paywall_cloud_sync_header, R.string.paywall_team3_sync_header).forEach { assert(shown(str(it))) }

        // The purchase button can sit below the fold, so it is scrolled into view first;
        // assertIsEnabled fails the test if it is disabled.
        button(str(R.string.paywall_purchase_button)).performScrollTo().assertIsEnabled().tap()
        // The purchase ends with a message that contains "not completed", which the substring
        // match finds, and isPro stays false.
        waitFor("not completed")
        assertFalse(DI.provideRestrictionManager().isPro.value)

        button(str(R.string.paywall_restore_button)).performScrollTo().tap()
        // Restore shows no text to wait for when nothing is found, so the test waits for idle and
        // then checks that neither the success text nor the purchased label appeared.
        rule.waitForIdle()
        assertFalse(shown(str(R.string.paywall_restore_success)))
        assertFalse(shown(str(R.string.purchased)))
        assertEquals(false, DI.provideRestrictionManager().isPro.value)
    }
}
