/*
 * Fetches customer info from the purchases repository on the IO dispatcher and reports whether it
 * holds the pro entitlement, wrapped in the common Result type.
 */
package com.ixvebex.collections.core.data.usecases.purchases

import com.ixvebex.collections.core.data.repositories.PurchasesRepository
import com.ixvebex.collections.core.data.repositories.hasProEntitlement

class CheckProEntitlementUseCase(private val purchasesRepository: PurchasesRepository) {
    suspend operator fun invoke(): com.ixvebex.collections.core.common.Result<Boolean> {
        return try {
            kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
                val customerInfo = purchasesRepository.getCustomerInfo()
                val hasEntitlement = customerInfo.hasProEntitlement()

                com.ixvebex.collections.core.common.Result.Success(hasEntitlement)
            }
        } catch (e: Exception) {
            // An exception from either the fetch or the entitlement check is printed and returned
            // as Result.Error rather than propagated.
            e.printStackTrace()
            com.ixvebex.collections.core.common.Result.Error(e)
        }
    }
}
