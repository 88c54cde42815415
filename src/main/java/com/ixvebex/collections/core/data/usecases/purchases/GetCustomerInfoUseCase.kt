/*
 * Fetches RevenueCat customer info from the purchases repository on the IO dispatcher and wraps it
 * in the common Result type.
 */
package com.ixvebex.collections.core.data.usecases.purchases

import com.ixvebex.collections.core.data.repositories.PurchasesRepository

class GetCustomerInfoUseCase(
    private val purchasesRepository: PurchasesRepository
) {
    suspend operator fun invoke(): com.ixvebex.collections.core.common.Result<com.revenuecat.purchases.CustomerInfo> {
        return try {
            kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
                val customerInfo = purchasesRepository.getCustomerInfo()
                com.ixvebex.collections.core.common.Result.Success(customerInfo)
            }
        } catch (e: Exception) {
            // Callers branch on Result.Error carrying the exception instead of catching it
            // themselves.
            e.printStackTrace()
            com.ixvebex.collections.core.common.Result.Error(e)
        }
    }
}
