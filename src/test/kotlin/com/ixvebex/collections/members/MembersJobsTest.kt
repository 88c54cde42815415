package com.ixvebex.collections.members

import android.content.Context
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeRight
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ixvebex.collections.MainActivity
import com.ixvebex.collections.R
import com.ixvebex.collections.core.auth.AuthManager
import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.data.repositories.CollectionPreferencesRepository
import com.ixvebex.collections.core.data.repositories.CollectionsRepository
import com.ixvebex.collections.core.data.repositories.FieldsRepository
import com.ixvebex.collections.core.data.usecases.collections.CreateCollectionUseCase
import com.ixvebex.collections.core.database.SupabaseClient
import com.ixvebex.collections.core.data.model.membership.Role
import com.ixvebex.collections.core.database.brilefen.BrileFenClient
import com.ixvebex.collections.start.StandInServerRule
import com.revenuecat.purchases.Purchases
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.providers.builtin.Email
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowToast
import server.StandInServer
import server.sync
import server.text
import java.util.UUID

/** J50: team members through the real screens from MainActivity, against the Supabase and sync stand-ins. */
@RunWith(AndroidJUnit4::class)
class MembersJobsTest {
    @get:Rule(order = 0)
    val standIn = StandInServerRule()

    @get:Rule(order = 1)
    val rule = createEmptyComposeRule()

    private val context = ApplicationProvider.getApplicationContext<Context>()
    /** Clicks through the node's click action, once it is there and the screen is idle (no touch lands mid-transition). */
    private fun SemanticsNodeInteraction.tap() {
        rule.waitForIdle()
        performSemanticsAction(SemanticsActions.OnClick)
        rule.waitForIdle()
    }

    private fun str(id: Int) = context.getString(id)
    private fun shown(text: String) = rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    private fun waitFor(text: String) = rule.waitUntil(10_000) { shown(text) }
    private fun click(text: String) {
        val node = hasText(text) and hasClickAction()
        rule.waitUntil(10_000) { rule.onAllNodes(node).fetchSemanticsNodes().isNotEmpty() }
        rule.onAllNodes(node).onFirst().tap()
    }
    private fun email() = "member-${UUID.randomUUID()}@example.com"

    /** Launches the app and reaches Home; a first-run wizard is followed to a "Books" collection from its template. */
    private lateinit var scenario: ActivityScenario<MainActivity>

    private fun launchToHome(): ActivityScenario<MainActivity> {
        scenario = ActivityScenario.launch(MainActivity::class.java)
        rule.waitUntil(10_000) { shown(str(R.string.collections_title)) || shown(str(R.string.wizard_goal_title)) }
        if (shown(str(R.string.wizard_goal_title))) {
            click(str(R.string.wizard_goal_personal_collections))
            waitFor(str(R.string.template_selection_title))
            click(str(R.string.template_books))
            waitFor(str(R.string.collection_items_empty))
            while (!shown(str(R.string.collections_title))) {
                scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
                rule.waitForIdle()
            }
        }
        waitFor(str(R.string.collections_title))
        return scenario
    }

    /** An account owner ([ownerEmail]) with [collections], at Members. */
    private fun startOwner(vararg collections: String) {
        runBlocking { SupabaseClient.client.auth.signUpWith(Email) { email = ownerEmail; password = "secret1" } }
        launchToHome()
        runBlocking {
            val create = CreateCollectionUseCase(CollectionsRepository(AuthManager), FieldsRepository(), CollectionPreferencesRepository(AuthManager))
            val existing = CollectionsRepository(AuthManager).getCollections().map { it.name }
            (collections.toList() - existing.toSet()).forEach { assert(create(it) is Result.Success) }
        }
        openMembers()
        waitFor(str(R.string.members_empty_message))
    }

    private val ownerEmail = email()

    private fun openMembers() {
        rule.onRoot().performTouchInput { swipeRight() }
        click(str(R.string.members_title))
    }

    /** Back to Home, then signs out from the drawer. */
    private fun signOut() {
        while (!shown(str(R.string.collections_title))) {
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            rule.waitForIdle()
        }
        rule.onRoot().performTouchInput { swipeRight() }
        click(str(R.string.sign_out))
        waitFor(str(R.string.sign_out_confirmation_message))
        rule.onAllNodes(hasText(str(R.string.sign_out)) and hasClickAction()).onLast().tap()
        waitFor(str(R.string.welcome))
    }

    /** Signs [address] in on the sign-in screen; with sync access the Sync screen waits for the first sync, then Home. */
    private fun signIn(address: String) {
        click(str(R.string.auth_sign_in_button))
        rule.onNode(hasText(str(R.string.auth_email_label)) and hasSetTextAction()).performTextReplacement(address)
        rule.onNode(hasText(str(R.string.auth_password_label)) and hasSetTextAction()).performTextReplacement("secret1")
        click(str(R.string.auth_sign_in_button))
        rule.waitUntil(20_000) { shown(str(R.string.collections_title)) }
    }

    private fun invite(address: String) {
        rule.onAllNodes(hasSetTextAction()).onFirst().performTextReplacement(address)
        click(str(R.string.invite_member_send))
    }

    /** On the edit screen: ticks [collection] (a new one starts as editor), or changes its role [from] one [to] another. */
    private fun setRole(collection: String, from: Int? = null, to: Int? = null) {
        if (from == null) {
            rule.onNode(isToggleable() and hasAnySibling(hasText(collection))).tap()
            return
        }
        rule.onNode(hasText(str(from)) and hasClickAction() and hasAnySibling(hasText(collection)))
            .tap()
        // The menu item: the one beside the other role's item.
        val item = hasText(str(to!!)) and hasClickAction() and hasAnySibling(hasText(str(from)) and hasClickAction())
        rule.waitUntil(5_000) { rule.onAllNodes(item).fetchSemanticsNodes().size == 1 }
        rule.onNode(item).tap()
    }

    @Test
    fun withoutTeam3InvitingLeadsToTheRestrictionSheetAndThePaywall() {
        startOwner()
        rule.onNodeWithContentDescription(str(R.string.invite_member_send)).tap()
        waitFor(str(R.string.paywall_team3_sync_feature_members))
        click(str(R.string.learn_more))
        waitFor(str(R.string.paywall_lifetime_pro_column))
    }

    /**
     * J50 and J7's roles: the owner invites a registered user and gives them "Books" as viewer; the rows reach the
     * server through the sync. The member signs in on their own (empty) phone, gets sync access as a team member,
     * waits on the Sync screen for the first sync and finds "Books" with its Viewer role, which they may neither
     * edit nor delete; the owner then removes the member, and the removal reaches the server.
     */
    @Test
    fun aMemberGivenACollectionAsViewerGetsItThroughTheSyncAndIsRemoved() {
        val server = StandInServer.shared()
        val memberEmail = email()
        val member = server.users.create(memberEmail, "secret1")!!
        Purchases.sharedInstance.grantForTestOnly(subscriptionId = "com.ixvebex.collections.sync:sync-members-3")
        startOwner(str(R.string.template_books), "Coins")

        rule.onNodeWithContentDescription(str(R.string.invite_member_send)).tap()
        waitFor(str(R.string.invite_member_alias_label))
        invite("not-an-email")
        waitFor(str(R.string.auth_error_invalid_email))
        invite("nobody-${UUID.randomUUID()}@example.com")
        waitFor(str(R.string.member_email_not_found))
        rule.waitUntil(10_000) { !shown(str(R.string.member_email_not_found)) } // the snackbar covers the button
        // A name of two words, typed a word at a time.
        for (word in listOf("Aunt ", "May")) rule.onAllNodes(hasSetTextAction()).onLast().performTextInput(word)
        invite(memberEmail)
        // The confirmation outlives the invite screen, which closes at once for the edit screen.
        rule.waitUntil(10_000) { ShadowToast.getTextOfLatestToast() == str(R.string.member_invite_sent) }
        assertEquals("Aunt May", server.sync.table("members").values.single { it.text("user_id") == member.id }.text("alias"))
        // The edit screen opens before the sync brings the server's members row down; its refresh reads it then.
        rule.waitUntil(20_000) {
            if (shown("No member with id")) runCatching { rule.onAllNodes(hasText("Refresh") and hasClickAction()).onFirst().tap() }
            shown("Coins")
        }
        setRole("Books")
        setRole("Books", R.string.member_role_editor, R.string.member_role_viewer)
        rule.onNodeWithContentDescription(str(R.string.action_save)).tap()
        waitFor("${str(R.string.member_role_viewer)} in Books")
        val memberships = server.sync.table("membership")
        rule.waitUntil(20_000) { memberships.values.any { it.text("user_id") == member.id && it.text("role") == Role.VIEWER.value } }

        signOut()
        // The member's own phone: nothing of the owner's is stored on it, and its billing account has no plan.
        runBlocking {
            BrileFenClient.dropAllTriggers()
            BrileFenClient.clearRawTables()
            BrileFenClient.database.disconnectAndClear()
        }
        Purchases.configure(context, "")
        signIn(memberEmail)
        waitFor(str(R.string.member_role_viewer))
        for (action in listOf(R.string.action_edit, R.string.action_delete)) {
            ShadowToast.reset()
            rule.onNode(hasText("Books") and hasClickAction()).performTouchInput { longClick() }
            click(str(action))
            rule.waitForIdle()
            assertEquals(str(R.string.error_permission_denied), ShadowToast.getTextOfLatestToast())
        }
        assertFalse(shown("Coins"))

        signOut()
        Purchases.configure(context, "") // the owner's phone again, with Team 3
        Purchases.sharedInstance.grantForTestOnly(subscriptionId = "com.ixvebex.collections.sync:sync-members-3")
        signIn(ownerEmail)
        openMembers()
        waitFor(memberEmail)
        rule.onNode(hasText(memberEmail) and hasClickAction()).performTouchInput { longClick() }
        click(str(R.string.action_delete))
        waitFor(str(R.string.member_delete_success))
        waitFor(str(R.string.members_empty_message))
        val members = server.sync.table("members")
        rule.waitUntil(20_000) { members.values.none { it.text("user_id") == member.id } }
    }
}
