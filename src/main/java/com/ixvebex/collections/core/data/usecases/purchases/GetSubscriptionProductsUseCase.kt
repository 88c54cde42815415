/*
 * Loads the repository's subscription products on the IO dispatcher and wraps the list in
 * Result.Success, turning any Exception into Result.Error after printing its stack trace.
 */
package com.ixvebex.collections.core.data.usecases.purchases

import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.data.repositories.PurchasesRepository
import com.revenuecat.purchases.models.StoreProduct
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GetSubscriptionProductsUseCase(
    private val purchasesRepository: PurchasesRepository
) {

    suspend operator fun invoke(): Result<List<StoreProduct>> {
        return try {
            // The repository call runs on the IO thread pool, and the caller resumes on its own
            // dispatcher once the Result is built.
            withContext(Dispatchers.IO) {
                Result.Success(
                    purchasesRepository.getSubscriptionProducts(),
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Result.Error(e)
        }
    }
}
