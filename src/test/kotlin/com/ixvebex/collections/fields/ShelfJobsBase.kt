/*
 * Base class for the fields and folders UI tests. It starts the shared StandInServer once per
 * class, orders its rule before an empty Compose rule, and adds text lookups and polling helpers
 * that give up after 20 seconds. seedAndOpen must run first in each test. It signs in anonymously,
 * connects the database, creates the Shelf collection and stores its id, and runs the test's seed.
 * It then launches MainActivity and opens the collection. fields(), back() and openFields() depend
 * on the collectionId and scenario it sets.
 */
package com.ixvebex.collections.fields

import android.content.Context
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.ixvebex.collections.core.theme.FieldOptionColors
import kotlin.math.abs
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.ixvebex.collections.MainActivity
import com.ixvebex.collections.R
import com.ixvebex.collections.core.auth.AuthManager
import com.ixvebex.collections.core.auth.AuthState
import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.data.repositories.CollectionPreferencesRepository
import com.ixvebex.collections.core.data.repositories.CollectionsRepository
import com.ixvebex.collections.core.data.repositories.FieldsRepository
import com.ixvebex.collections.core.data.usecases.collections.CreateCollectionUseCase
import com.ixvebex.collections.core.database.SupabaseClient
import com.ixvebex.collections.core.database.brilefen.BrileFenClient
import com.ixvebex.collections.core.di.DI
import com.ixvebex.collections.start.StandInServerRule
import io.github.jan.supabase.auth.auth
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.BeforeClass
import org.junit.Rule
import server.StandInServer

/** A guest with one collection "Shelf", opened from Home; shared by the fields and folders jobs. */
abstract class ShelfJobsBase {
    companion object {
        /**
         * JvmStatic puts the method on the class itself, which JUnit needs for a BeforeClass
         * method.
         */
        @JvmStatic @BeforeClass
        fun startStandIn() { StandInServer.shared() }
    }

    /**
     * Order 0 makes this rule wrap the Compose rule, so the server is up before any UI runs.
     */
    @get:Rule(order = 0)
    val standIn = StandInServerRule()

    @get:Rule(order = 1)
    val rule = createEmptyComposeRule()

    protected val context: Context = ApplicationProvider.getApplicationContext()
    protected lateinit var scenario: ActivityScenario<MainActivity>
    protected lateinit var collectionId: String

    protected fun str(id: Int) = context.getString(id)
    /**
     * True when at least one node shows the text right now; it does not wait.
     */
    protected fun shown(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    protected fun waitFor(text: String) = rule.waitUntil(20_000) { shown(text) }
    protected fun waitGone(text: String) = rule.waitUntil(20_000) { !shown(text) }
    /** The first node that [matcher] finds, once there is one. */
    protected fun first(matcher: SemanticsMatcher): SemanticsNodeInteraction {
        // Waits up to 20 seconds for a match before taking the first one.
        rule.waitUntil(20_000) { rule.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }
        return rule.onAllNodes(matcher).onFirst()
    }
    /** Runs [action] on the first match, again if a list reload replaced the node meanwhile. */
    protected fun act(matcher: SemanticsMatcher, action: SemanticsNodeInteraction.() -> Unit) {
        // Up to three tries 300 ms apart swallow an AssertionError, and the return leaves act on
        // the first success; a fourth try lets its error fail the test.
        repeat(3) { try { return first(matcher).action() } catch (e: AssertionError) { Thread.sleep(300) } }
        first(matcher).action()
    }
    protected fun click(text: String, ignoreCase: Boolean = false) = act(hasText(text, ignoreCase = ignoreCase) and hasClickAction()) { performClick() }
    protected fun clickIcon(description: String) = act(hasContentDescription(description)) { performClick() }
    protected fun longPress(text: String) = act(hasText(text) and hasClickAction()) { performTouchInput { longClick() } }
    /** Taps a preset colour of the ColorSwatchGrid: its 36dp swatches, in FieldOptionColors order. */
    protected fun clickSwatch(colour: Color) {
        // The swatch size in pixels depends on density: 36 dp is 36 px at density 1 and 94.5 px at
        // 2.625.
        val size = with(rule.density) { 36.dp.toPx() }
        val clickable = rule.onAllNodes(hasClickAction())
        // Clickable nodes within 1 px of that size in both directions are taken as swatches, kept
        // in on-screen order.
        val swatches = clickable.fetchSemanticsNodes().withIndex().filter { (_, n) -> abs(n.size.width - size) < 1 && abs(n.size.height - size) < 1 }
        // The swatch's position must match the colour's index in FieldOptionColors; a colour not
        // in that list gives -1 and fails.
        clickable[swatches[FieldOptionColors.indexOf(colour)].index].performClick()
    }
    /**
     * Goes back through the activity's OnBackPressedDispatcher, as a system back press would.
     */
    protected fun back() = scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
    protected fun fields() = runBlocking { FieldsRepository().getCollectionFields(collectionId) }

    /** Seeds "Shelf" (plus what [seed] adds), starts the app and opens the collection until [shownText] appears. */
    protected fun seedAndOpen(shownText: String, seed: suspend () -> Unit = {}) {
        runBlocking {
            SupabaseClient.client.auth.signInAnonymously()
            // Waits for the authenticated state before connecting the database.
            AuthManager.authState.first { it is AuthState.Authenticated }
            BrileFenClient.connect()
            // Hides the first-item sheet and resets the fields explanation, so openFieldsOfShelf
            // always meets the explanation.
            DI.providePreferencesManager().setShouldShowFirstItemSheet(false)
            DI.providePreferencesManager().setHasSeenFieldsExplanation(false)
            val created = CreateCollectionUseCase(CollectionsRepository(AuthManager), FieldsRepository(), CollectionPreferencesRepository(AuthManager))("Shelf")
            // A failed create is rethrown, so the test fails here instead of running without a
            // collection.
            collectionId = when (created) { is Result.Success -> created.data; is Result.Error -> throw created.exception }
            // The seed runs before launch, so its data is there when the collection opens.
            seed()
        }
        scenario = ActivityScenario.launch(MainActivity::class.java)
        waitFor("Shelf")
        click("Shelf")
        waitFor(shownText)
    }

    /** From the items screen's overflow menu to the fields screen. */
    protected fun openFields() {
        clickIcon(str(R.string.more))
        // Matches the menu entry whatever its letter case.
        click(str(R.string.menu_manage_fields), ignoreCase = true)
        waitFor(str(R.string.collection_fields_description))
    }
}
