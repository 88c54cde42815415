/*
 * Counts the signed-in user's collections and the items across all of them, then sends both counts
 * with the user id to the Supabase "analytics_set_counts" procedure. The work runs on the IO
 * dispatcher. Any exception is printed and swallowed, so callers get no failure signal.
 */
package com.ixvebex.collections.core.data.usecases.analytics

import com.ixvebex.collections.core.auth.AuthState
import com.ixvebex.collections.core.auth.IAuthManager
import com.ixvebex.collections.core.data.repositories.CollectionsRepository
import com.ixvebex.collections.core.data.repositories.ItemsRepository
import com.ixvebex.collections.core.database.SupabaseClient
import io.github.jan.supabase.postgrest.postgrest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class UpdateAnalyticsUseCase(
    private val authManager: IAuthManager,
    private val collectionsRepository: CollectionsRepository,
    private val itemsRepository: ItemsRepository
) {
    suspend operator fun invoke() {
        try {
            withContext(Dispatchers.IO) {
                // This returns only from withContext, so when no user is authenticated nothing is
                // queried or sent.
                val userId = (authManager.authState.value as? AuthState.Authenticated)?.user?.id ?: return@withContext

                val collections = collectionsRepository.getCollections()
                val collectionsCount = collections.size
                // This makes one items query per collection and sums the list sizes; for example,
                // collections holding 3 and 0 items give an itemsCount of 3.
                val itemsCount = collections.sumOf { 
                    itemsRepository.getItemsWithFieldValues(it.id).size 
                }

                SupabaseClient.client.postgrest.rpc(
                    "analytics_set_counts",
                    buildJsonObject {
                        put("p_user_id", userId)
                        put("p_collections", collectionsCount)
                        put("p_items", itemsCount)
                    }
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
