/*
 * Asks PurchasesRepository directly for the cloud-sync subscription flag on the IO dispatcher,
 * returning Result.Success with it or, after printing the stack trace, Result.Error for any
 * Exception.
 */
package com.ixvebex.collections.core.data.usecases.purchases

import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.data.repositories.PurchasesRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class HasCloudSyncSubscriptionUseCase(
	private val purchasesRepository: PurchasesRepository
) {

	suspend operator fun invoke(): Result<Boolean> =
		try {
			withContext(Dispatchers.IO) {
				Result.Success(purchasesRepository.hasCloudSyncSubscription())
			}
		} catch (e: Exception) {
			e.printStackTrace()
			Result.Error(e)
		}
}
