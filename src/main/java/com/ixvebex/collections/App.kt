/*
 * Sets up the process-wide services once, when the Android process creates the Application, and
 * keeps that Application reachable through App.get(). onCreate runs four steps in a fixed order:
 * crash reporting, then DI, then the purchases SDK, then BrileFenClient.
 */
package com.ixvebex.collections

import android.app.Application
import com.ixvebex.collections.core.database.brilefen.BrileFenClient
import com.ixvebex.collections.core.di.DI
import com.revenuecat.purchases.Purchases
import io.sentry.android.core.SentryAndroid
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/** Work that outlives any one screen: shared flows and fire-and-forget writes run here. */
val appScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

open class App : Application() {

    override fun onCreate() {
        super.onCreate()
        // This is set first so that App.get() works for any code the calls below run.
        instance = this
        // The crash reporter first, so failures below are reported. An empty DSN (the default) leaves it off.
        SentryAndroid.init(this) { options -> options.dsn = System.getProperty(SENTRY_DSN_SETTING, "") }
        // DI gets the Application before anything asks it for a dependency.
        DI.initialize(this)
        // Before anything touches DI.purchasesRepository. No key ships: it comes from a setting.
        Purchases.configure(this, System.getProperty(REVENUECAT_API_KEY_SETTING, ""))
        BrileFenClient.initialize(this)
    }

    companion object {
        const val SENTRY_DSN_SETTING = "collections.sentry.dsn"
        const val REVENUECAT_API_KEY_SETTING = "collections.revenuecat.apikey"

        private lateinit var instance: App

        /**
         * The property is lateinit, so a call before onCreate has run throws
         * UninitializedPropertyAccessException.
         */
        fun get(): App = instance
    }
}
