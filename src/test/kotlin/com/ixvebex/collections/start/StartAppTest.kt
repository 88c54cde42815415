/*
 * Launches MainActivity through createAndroidComposeRule after StandInServerRule has run, and
 * waits for the welcome text. It then walks every semantics root level by level, gathering each
 * node's texts and content descriptions. It prints them without blanks or repeats, together with
 * the server's address. The test asserts nothing beyond the wait for the welcome text.
 */
package com.ixvebex.collections.start

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ixvebex.collections.MainActivity
import com.ixvebex.collections.R
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import server.StandInServer

/**
 * The app's start: the Supabase stand-in, then MainActivity under Robolectric, then what the first
 * screen shows, printed. Run: mvn -q test -Dtest=StartAppTest
 */
@RunWith(AndroidJUnit4::class)
class StartAppTest {
    @get:Rule(order = 0)
    val standIn = StandInServerRule()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun startAndPrintFirstScreen() {
        val welcome = rule.activity.getString(R.string.welcome)
        rule.waitUntil(10_000) { rule.onAllNodesWithText(welcome).fetchSemanticsNodes().isNotEmpty() }
        // generateSequence yields one level of nodes at a time and stops when a level has no
        // children, because ifEmpty turns the empty list into null. This gives a breadth-first
        // walk from each root.
        val shown = rule.onAllNodes(androidx.compose.ui.test.isRoot()).fetchSemanticsNodes().flatMap { root ->
            generateSequence(listOf(root)) { level -> level.flatMap { it.children }.ifEmpty { null } }.flatten()
                .flatMap { node ->
                    node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
                        node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()
                }
        }.filter { it.isNotBlank() }.distinct()
        println("Supabase stand-in at ${StandInServer.shared().url}")
        println("First screen shows:")
        shown.forEach { println("  $it") }
    }
}
