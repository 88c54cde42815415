package com.ixvebex.collections

import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import com.ixvebex.collections.start.StandInServerRule

@RunWith(AndroidJUnit4::class)
class LauncherTest {
    @get:Rule
    val standIn = StandInServerRule()

    @Test
    fun launcherActivityStartsWithTheAppThemeAndResources() {
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            scenario.onActivity { activity ->
                assertEquals(R.style.Theme_Collections, activity.applicationInfo.theme)
                assertEquals("Collections", activity.getString(R.string.app_name))
            }
        }
    }
}
