/*
 * Drives the app's account flows end to end: the welcome screen, sign-up with its validation
 * errors, sign-out from the drawer, sign-in, and the sync wait screen. Each test starts from
 * MainActivity's welcome screen, finds nodes by their localized strings and waits for text to
 * appear rather than for fixed delays. Every successful sign-in must pass through the first-run
 * wizard helper before Home is reached.
 */
package com.ixvebex.collections.account

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeRight
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ixvebex.collections.MainActivity
import com.ixvebex.collections.R
import com.ixvebex.collections.start.StandInServerRule
import com.revenuecat.purchases.Purchases
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import java.util.UUID

/** J1-J6 through the real screens (clicks go through the nodes' click actions, wherever they sit) from MainActivity, against the Supabase stand-in. */
@RunWith(AndroidJUnit4::class)
class AccountJobsTest {
    /**
     * Order 0 makes the server rule the outer one, so it is running before the activity launches
     * and stays up until after it closes.
     */
    @get:Rule(order = 0)
    val standIn = StandInServerRule()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    private fun str(id: Int) = rule.activity.getString(id)

    /**
     * Polls for up to 10 000 ms until at least one node shows the text, and fails the test with a
     * timeout if none appears.
     */
    private fun waitForText(id: Int) = rule.waitUntil(10_000) {
        rule.onAllNodesWithText(str(id)).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * onNode needs exactly one match, so a call fails if the text sits on two clickable nodes at
     * once; the sign-out confirmation below handles that case itself.
     */
    private fun click(id: Int) = rule.onNode(hasText(str(id)) and hasClickAction()).performSemanticsAction(SemanticsActions.OnClick)

    /**
     * A text field is found by its label text together with the set-text action, which leaves out
     * plain labels and buttons carrying the same words.
     */
    private fun field(labelId: Int) = rule.onNode(hasText(str(labelId)) and hasSetTextAction())

    private fun fill(email: String, password: String, confirm: String? = null) {
        // Replacing rather than typing clears whatever an earlier fill left, so each attempt on
        // the same screen starts from the given values.
        field(R.string.auth_email_label).performTextReplacement(email)
        field(R.string.auth_password_label).performTextReplacement(password)
        // The sign-in form has no confirmation field, so callers there pass no confirm and it is
        // left alone.
        confirm?.let { field(R.string.auth_confirm_password_label).performTextReplacement(it) }
    }

    /**
     * After a sign-in, Home finds no collections and opens the first-run goal wizard (J12) over it;
     * skipping it opens the template picker, and back from there shows Home.
     */
    private fun passFirstRunWizardToHome() {
        waitForText(R.string.wizard_goal_title)
        click(R.string.wizard_skip)
        waitForText(R.string.template_selection_title)
        // The back dispatcher must be called on the main thread.
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        waitForText(R.string.collections_title)
    }

    @Test
    fun newUserContinuesWithoutAnAccountToHome() {
        waitForText(R.string.welcome)
        click(R.string.auth_sign_in_anonymously)
        passFirstRunWizardToHome()
    }

    @Test
    fun createAccountSignOutAndSignInAgain() {
        // A fresh random address on every run keeps sign-up from colliding with accounts left by
        // earlier runs; the later already-registered check relies on this account being the first
        // to use it.
        val email = "user-${UUID.randomUUID()}@example.com"
        waitForText(R.string.welcome)
        click(R.string.auth_sign_up_button)
        waitForText(R.string.auth_sign_up_welcome)

        // An empty email: the keyboard's Done submits even while the button is disabled.
        fill("", "secret1", "secret1")
        field(R.string.auth_confirm_password_label).performImeAction()
        waitForText(R.string.auth_error_invalid_email)

        // A three-character password gets the invalid-password error.
        fill(email, "abc", "abc")
        click(R.string.auth_sign_up_button)
        waitForText(R.string.auth_error_invalid_password)

        fill(email, "secret1", "secret2")
        click(R.string.auth_sign_up_button)
        waitForText(R.string.auth_error_passwords_dont_match)

        fill(email, "secret1", "secret1")
        click(R.string.auth_sign_up_button)
        passFirstRunWizardToHome()

        // J5: sign out from the drawer, confirmed.
        rule.onRoot().performTouchInput { swipeRight() }
        click(R.string.sign_out)
        waitForText(R.string.sign_out_confirmation_message)
        // Once the dialog is open, the drawer entry and the dialog's confirm button both carry the
        // sign-out text; the last match in tree order is clicked as the confirmation.
        rule.onAllNodes(hasText(str(R.string.sign_out)) and hasClickAction()).onLast()
            .performSemanticsAction(SemanticsActions.OnClick)
        waitForText(R.string.welcome)

        // The address is taken now.
        click(R.string.auth_sign_up_button)
        fill(email, "secret1", "secret1")
        click(R.string.auth_sign_up_button)
        waitForText(R.string.auth_error_email_already_registered)

        // J4: back to sign-in mode; a wrong password is refused, the right one signs in.
        click(R.string.auth_switch_to_sign_in)
        // Sign-in mode takes no confirmation, so confirm is left null.
        fill(email, "wrong-password")
        click(R.string.auth_sign_in_button)
        waitForText(R.string.auth_error_authentication_failed)
        fill(email, "secret1")
        click(R.string.auth_sign_in_button)
        passFirstRunWizardToHome()
    }

    @Test
    fun withSyncAccessTheSyncScreenWaitsForTheFirstSyncThenHome() {
        // The billing stand-in answers unpaid unless the test itself grants a sync subscription.
        Purchases.sharedInstance.grantForTestOnly(subscriptionId = "com.ixvebex.collections.sync:cloud-sync-yearly")
        waitForText(R.string.welcome)
        click(R.string.auth_sign_up_button)
        waitForText(R.string.auth_sign_up_welcome)
        fill("sync-${UUID.randomUUID()}@example.com", "secret1", "secret1")

        // Frame by frame, so the Sync screen is seen even though the first sync ends at once here.
        rule.mainClock.autoAdvance = false
        // With autoAdvance off, nothing animates or recomposes until the loop advances the clock.
        click(R.string.auth_sign_up_button)
        var sawSyncScreen = false
        // The limit is measured in wall-clock time, because the paused test clock does not move by
        // itself.
        val deadline = System.currentTimeMillis() + 10_000
        while (rule.onAllNodesWithText(str(R.string.collections_title)).fetchSemanticsNodes().isEmpty()) {
            // Once the wait text has been seen, the flag stays true even after Home replaces it.
            sawSyncScreen = sawSyncScreen || rule.onAllNodesWithText(str(R.string.sync_please_wait)).fetchSemanticsNodes().isNotEmpty()
            assertTrue("Home not reached", System.currentTimeMillis() < deadline)
            rule.mainClock.advanceTimeByFrame()
            // The short sleep gives work off the main thread time to post its results between
            // frames.
            Thread.sleep(5)
        }
        assertTrue("Sync screen not shown", sawSyncScreen)
    }
}
