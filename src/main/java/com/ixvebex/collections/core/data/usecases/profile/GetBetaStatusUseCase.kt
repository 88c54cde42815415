/*
 * Asks the backend's get_beta RPC, on the IO dispatcher, whether the user is a beta user, then
 * stores the answer in preferences and pushes it into the restriction manager; on any error the
 * exception is only printed and nothing is updated.
 */
package com.ixvebex.collections.core.data.usecases.profile

import com.ixvebex.collections.core.data.repositories.PreferencesManager
import com.ixvebex.collections.core.database.SupabaseClient
import com.ixvebex.collections.core.restrictions.RestrictionManager
import io.github.jan.supabase.postgrest.postgrest

class GetBetaStatusUseCase(
    private val preferencesManager: PreferencesManager,
    private val restrictionManager: RestrictionManager
) {
    suspend operator fun invoke() {
        try {
            kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
                val client = SupabaseClient.client
                // The RPC reply must decode as a Boolean; if it does not, the exception skips both
                // updates below.
                val isBetaUser = client.postgrest.rpc("get_beta").decodeAs<Boolean>()

                // Update persistence and manager state
                preferencesManager.setIsBetaUser(isBetaUser)
                // Preferences are written first, so if this call throws, the stored flag is
                // already updated.
                restrictionManager.updateBetaStatus(isBetaUser)
            }
        } catch (e: kotlinx.coroutines.CancellationException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
