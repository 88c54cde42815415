/*
 * Checks that sending MainActivity to the background enqueues the unique WorkManager work
 * "BrileFenUpload" only once the beta-user preference is set. It first leaves the app with the
 * preference unset and expects no work, then sets the preference through DI, resumes the activity,
 * leaves it again and polls until the work appears.
 */
package com.ixvebex.collections.sync

import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.ixvebex.collections.MainActivity
import com.ixvebex.collections.core.di.DI
import com.ixvebex.collections.start.StandInServerRule
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class KeepConnectionTest {
    @get:Rule
    val standIn = StandInServerRule()

    /**
     * Blocks on WorkManager's future and lists work in any state, so finished or cancelled work
     * also counts as scheduled.
     */
    private fun keepConnectionWork(): List<WorkInfo> =
        WorkManager.getInstance(ApplicationProvider.getApplicationContext())
            .getWorkInfosForUniqueWork("BrileFenUpload").get()

    @Test
    fun leavingTheAppSchedulesTheKeepConnectionWorkerOnlyWithSyncAccess() {
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            scenario.moveToState(Lifecycle.State.CREATED)
            // An absence can't be polled for, so a fixed second is given for any scheduling to
            // happen.
            Thread.sleep(1000)
            assertTrue("scheduled without sync access", keepConnectionWork().isEmpty())

            runBlocking { DI.providePreferencesManager().setIsBetaUser(true) }
            // Moving to CREATED while already CREATED runs no lifecycle callbacks, so the activity
            // is resumed first to leave it anew.
            scenario.moveToState(Lifecycle.State.RESUMED)
            scenario.moveToState(Lifecycle.State.CREATED)
            var work = keepConnectionWork()
            // Up to 50 tries 100 ms apart, about five seconds, before the assertion fails.
            for (i in 0 until 50) {
                if (work.isNotEmpty()) break
                Thread.sleep(100)
                work = keepConnectionWork()
            }
            assertTrue("not scheduled on leaving the app", work.isNotEmpty())
        }
    }
}
