package com.ixvebex.collections.core.data.usecases.purchases

import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.data.repositories.PurchasesRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Use case for checking if the current user has a Team3 subscription.
 *
 * This use case retrieves the Team3 subscription status from the repository and provides it as a usable
 * condition throughout the app. It runs on an IO thread.
 *
 * @param purchasesRepository Repository responsible for handling purchase-related operations.
 */
class HasTeam3SubscriptionUseCase(
    private val purchasesRepository: PurchasesRepository
) {
    /**
     * Invokes the use case to determine if the current user has a Team3 subscription.
     *
     * @return A [Result] containing a boolean indicating if the user has a Team3 subscription,
     * or an error if the operation fails.
     */
    suspend operator fun invoke(): Result<Boolean> {
        // Any exception from the repository, including one thrown inside the IO context, is caught
        // here and returned as Result.Error rather than rethrown.
        return try {
            withContext(Dispatchers.IO) {
                // Despite the local name, this holds the Team3 status returned by
                // hasTeam3Subscription.
                val hasCloudSyncSubscription = purchasesRepository.hasTeam3Subscription()
                Result.Success(hasCloudSyncSubscription)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Result.Error(e)
        }
    }
}
