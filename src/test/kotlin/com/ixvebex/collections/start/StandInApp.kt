/*
 * Test Application that starts the shared StandInServer, then runs the androidx.startup
 * initializers by hand before App's own onCreate. Both steps have to come before super.onCreate so
 * that they are done when App's start code runs.
 */
package com.ixvebex.collections.start

import android.content.ComponentName
import android.content.pm.PackageManager
import androidx.startup.InitializationProvider
import com.ixvebex.collections.App
import server.StandInServer

/**
 * The app as tests run it (robolectric.properties names it). Before App.onCreate it starts the
 * Supabase stand-in, which points the app's settings at it, and runs the manifest's androidx.startup
 * initializers: a device runs them before onCreate, Robolectric installs no content providers.
 */
class StandInApp : App() {
    override fun onCreate() {
        StandInServer.shared()
        val startup = ComponentName(this, InitializationProvider::class.java)
        // The provider info is read with GET_META_DATA because InitializationProvider finds the
        // initializers from the manifest's meta-data entries; attachInfo then creates the
        // provider, and creating it runs them.
        InitializationProvider().attachInfo(this, packageManager.getProviderInfo(startup, PackageManager.GET_META_DATA))
        super.onCreate()
    }
}
