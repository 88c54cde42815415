/*
 * Runs the auto-backup against two imported collections. It checks that a free user gets nothing,
 * that Pro gets one dated zip plus auto_latest.zip per day, that older dated files are pruned, and
 * that the backup can be restored from settings.
 */
package com.ixvebex.collections.data

import androidx.lifecycle.Lifecycle
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ixvebex.collections.R
import com.ixvebex.collections.core.di.DI
import com.revenuecat.purchases.Purchases
import java.io.File
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** J47: the daily auto-backup for Pro users when the app comes to the foreground, and its restore. */
@RunWith(AndroidJUnit4::class)
class AutoBackupJobsTest : DataJobsBase() {
    @Test
    fun proAutoBackupRunsOncePerDayOnForegroundKeepsThreeAndRestores() {
        twoCollections()
        val dir = DI.provideAutoBackupManager().getAutoBackupDirectory()
        // Moving down to CREATED and back to RESUMED stops and restarts the activity, which counts
        // as coming to the foreground.
        fun foreground() {
            scenario.moveToState(Lifecycle.State.CREATED)
            scenario.moveToState(Lifecycle.State.RESUMED)
        }
        // Named after today's ISO date, as LocalDate prints it.
        val today = File(dir, "auto_${LocalDate.now()}.zip")

        // Checks that write nothing run here, not on a foreground, so no run overlaps the next one.
        val manager = DI.provideAutoBackupManager()
        runBlocking { manager.tryTriggerAutoBackup() }
        assertFalse(dir.exists()) // free: never

        Purchases.sharedInstance.grantForTestOnly(entitlementId = "Pro")
        awaitThat("Pro") { DI.provideRestrictionManager().isPro.value }
        foreground()
        // The changed-data flag going false marks that the backup run has finished.
        awaitThat("auto-backup written") { !DI.providePreferencesManager().getHasAutoBackupDataChanged() }
        assertTrue(today.exists() && File(dir, "auto_latest.zip").exists())

        // Once a day: changed data on the same day writes nothing new.
        val written = today.lastModified()
        runBlocking { DI.providePreferencesManager().setHasAutoBackupDataChanged(true) }
        awaitThat("data marked changed") { DI.providePreferencesManager().getHasAutoBackupDataChanged() }
        runBlocking { manager.tryTriggerAutoBackup() }
        assertEquals(written, today.lastModified())

        // A new day with three older backups: today's is written and the oldest goes.
        for (day in listOf("2020-01-01", "2020-01-02", "2020-01-03")) today.copyTo(File(dir, "auto_$day.zip"))
        // Dating the last backup before today makes the next foreground count as a new day.
        runBlocking { DI.providePreferencesManager().setLastAutoBackupDate("2020-01-03") }
        awaitThat("last backup dated before today") { DI.providePreferencesManager().getLastAutoBackupDate() == "2020-01-03" }
        foreground()
        awaitThat("oldest auto-backup dropped") { !File(dir, "auto_2020-01-01.zip").exists() }
        // Four files remain: today's, the two newest older ones and auto_latest.zip, so three
        // dated backups are kept.
        assertEquals(setOf(today.name, "auto_2020-01-03.zip", "auto_2020-01-02.zip", "auto_latest.zip"), dir.list()!!.toSet())

        openSettings(R.string.auto_backup_title)
        waitFor(str(R.string.auto_backup_description_pro))
        openSettings(R.string.import_backup_title)
        waitFor(str(R.string.auto_backup_restore))
        click(str(R.string.auto_backup_restore))
        // Coins appearing shows the backup's content was read before the import is confirmed.
        waitFor(str(R.string.template_coins))
        click(str(R.string.import_backup_title))
        waitFor(str(R.string.import_completed_title))
        // Restoring adds copies next to the two existing collections, so 2 + 2 = 4.
        assertEquals(4, collections().size)
    }
}
