package com.ixvebex.collections.core.data.usecases.purchases

import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.data.repositories.PurchasesRepository
import com.revenuecat.purchases.CustomerInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Use case to log a user in with RevenueCat, retrieving the CustomerInfo
 * that describes their active subscriptions and entitlements.
 *
 * This operation is performed on an IO thread.
 * @param purchasesRepository The repository handling RevenueCat operations.
 */
class LoginToPurchasesUseCase(private val purchasesRepository: PurchasesRepository) {
    /**
     * Invokes the login operation.
     *
     * @param userId The user's ID.
     * @return A [Result] containing the updated CustomerInfo or an error.
     */
    suspend operator fun invoke(userId: String): Result<CustomerInfo> = try {
        // The repository call runs on the IO dispatcher, and the result is handed back to the
        // caller's context once it completes.
        withContext(Dispatchers.IO) {
            val customerInfo = purchasesRepository.logIn(userId)
            Result.Success(customerInfo)
        }
    } catch (e: Exception) {
        // Failures are printed and wrapped, never rethrown, so callers must check for
        // Result.Error.
        e.printStackTrace()
        Result.Error(e)
    }
}
