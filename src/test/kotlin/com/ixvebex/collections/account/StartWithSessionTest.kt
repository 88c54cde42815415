/*
 * Checks that a stored session skips the welcome screen. The test signs in anonymously before any
 * activity exists, then launches MainActivity by hand and waits up to 10 s for Home's title.
 */
package com.ixvebex.collections.account

import android.content.Context
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ixvebex.collections.MainActivity
import com.ixvebex.collections.R
import com.ixvebex.collections.core.database.SupabaseClient
import com.ixvebex.collections.start.StandInServerRule
import io.github.jan.supabase.auth.auth
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** J1: a start with a session goes from Splash straight to Home. */
@RunWith(AndroidJUnit4::class)
class StartWithSessionTest {
    @get:Rule(order = 0)
    val standIn = StandInServerRule()

    /**
     * An empty rule, because the activity has to be launched by hand after the session is made.
     */
    @get:Rule(order = 1)
    val rule = createEmptyComposeRule()

    @Test
    fun startWithASessionOpensHome() {
        runBlocking { SupabaseClient.client.auth.signInAnonymously() }
        val home = ApplicationProvider.getApplicationContext<Context>().getString(R.string.collections_title)
        // use closes the scenario when the block ends, including when the wait times out.
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.waitUntil(10_000) { rule.onAllNodesWithText(home).fetchSemanticsNodes().isNotEmpty() }
        }
    }
}
