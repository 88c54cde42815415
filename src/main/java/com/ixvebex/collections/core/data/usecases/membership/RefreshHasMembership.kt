package com.ixvebex.collections.core.data.usecases.membership

import android.util.Log
import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.data.repositories.PreferencesManager
import com.ixvebex.collections.core.database.SupabaseClient
import com.ixvebex.collections.core.restrictions.RestrictionManager
import io.github.jan.supabase.postgrest.postgrest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Use case for refreshing the user's membership status and storing it in the preferences
 */
class RefreshHasMembership(
        private val preferencesManager: PreferencesManager,
        private val restrictionManager: RestrictionManager
) {
    suspend operator fun invoke(): Result<Boolean> = try {
        withContext(Dispatchers.IO) {
            // Call the has_any_membership function via Supabase RPC and time it
            val start = System.currentTimeMillis()
            // The function returns a boolean directly
            val hasMembership = SupabaseClient.client.postgrest.rpc("has_any_membership").decodeAs<Boolean>()
            // Timing only feeds the debug log; 1500 ms is logged as 1.5s (1500ms).
            val elapsed = System.currentTimeMillis() - start
            Log.d("measure", "HasAnyMembership executed in ${elapsed / 1000.0}s (${elapsed}ms)")

            // Preferences are written before the restriction manager; if this write throws, the
            // restriction status is left unchanged and Error is returned.
            preferencesManager.setHasMembership(hasMembership)
            // Update the restriction manager with the new membership status
            restrictionManager.updateMembershipStatus(hasMembership)

            Result.Success(hasMembership)
        }
    } catch (e: Exception) {
        // An RPC failure stores nothing, so preferences and restrictions keep their previous
        // values.
        e.printStackTrace()
        Result.Error(e)
    }
}
