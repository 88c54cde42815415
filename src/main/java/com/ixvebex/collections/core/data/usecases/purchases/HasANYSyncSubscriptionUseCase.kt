/*
 * Fetches customer info from PurchasesRepository on the IO dispatcher and reduces it to a Boolean
 * with the hasANYSyncSubscription extension, wrapping the answer in Result.
 */
package com.ixvebex.collections.core.data.usecases.purchases

import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.data.repositories.PurchasesRepository
import com.ixvebex.collections.core.data.repositories.hasANYSyncSubscription
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class HasANYSyncSubscriptionUseCase(
	private val purchasesRepository: PurchasesRepository
) {

	suspend operator fun invoke(): Result<Boolean> =
		try {
			withContext(Dispatchers.IO) {
				val customerInfo = purchasesRepository.getCustomerInfo()
				Result.Success(customerInfo.hasANYSyncSubscription())
			}
		} catch (e: Exception) {
			// A failure in either the fetch or the check ends up here and is returned as
			// Result.Error, not as false.
			e.printStackTrace()
			Result.Error(e)
		}
}
