/*
 * Grants sync access to beta users, holders of any sync subscription, or members, checking each on
 * the IO dispatcher and returning their OR as a Result.
 */
package com.ixvebex.collections.core.data.usecases.sync

import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.data.repositories.PreferencesManager
import com.ixvebex.collections.core.data.usecases.purchases.HasANYSyncSubscriptionUseCase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class HasSyncAccessUseCase(
    private val preferencesManager: PreferencesManager,
    private val hasANYSyncSubscriptionUseCase: HasANYSyncSubscriptionUseCase
) {
    suspend operator fun invoke(): Result<Boolean> {
        return try {
            withContext(Dispatchers.IO) {
                val isBeta = preferencesManager.isBetaUser()
                val subscriptionResult = hasANYSyncSubscriptionUseCase()
                // A failed subscription lookup counts as no subscription rather than failing the
                // whole check.
                val hasSub = if (subscriptionResult is Result.Success) subscriptionResult.data else false
                val isMember = preferencesManager.hasMembership()

                // All three lookups have already run, so none is skipped even when an earlier one
                // is true.
                val canAccess = isBeta || hasSub || isMember
                Result.Success(canAccess)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Result.Error(e)
        }
    }
}
