/*
 * Prepares the database the same way the offline strategy does, then connects it through Supabase.
 * Once connected, it starts the permissions manager and schedules image uploads, in that order.
 */
package com.ixvebex.collections.core.database.brilefen

import com.brilefen.BrileFenDatabase
import com.brilefen.connector.supabase.SupabaseConnector
import com.brilefen.sync.SyncOptions
import com.ixvebex.collections.core.di.DI
import com.ixvebex.collections.core.permissions.PermissionsManager

class SyncConnectionStrategy(
    private val supabaseConnector: SupabaseConnector,
    private val permissionsManager: PermissionsManager
) : BrileFenConnectionStrategy {
    override suspend fun initialize(database: BrileFenDatabase) {
        BrileFenClient.initializeSchema()
        BrileFenTriggers.createAllTriggers(database)

        // Connect is only called after the schema and triggers exist, so any syncing starts
        // against tables that are already set up.
        database.connect(
            connector = supabaseConnector,
            options = SyncOptions(true)
        )

        // This runs only after connect returns, so permissions start with the database already
        // connected.
        permissionsManager.init()

        // The use case is obtained from DI on each initialize call and is invoked once.
        val scheduleImageUploadUseCase = DI.provideScheduleImageUploadUseCase()
        scheduleImageUploadUseCase.invoke()
    }
}
