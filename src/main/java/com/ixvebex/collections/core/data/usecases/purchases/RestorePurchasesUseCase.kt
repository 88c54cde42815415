package com.ixvebex.collections.core.data.usecases.purchases

import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.data.model.PurchaseResult
import com.ixvebex.collections.core.data.repositories.PurchasesRepository
import com.ixvebex.collections.core.data.repositories.hasANYSyncSubscription
import com.ixvebex.collections.core.data.repositories.hasCloudSyncSubscription
import com.ixvebex.collections.core.data.repositories.hasProEntitlement
import com.ixvebex.collections.core.data.repositories.hasTeam3Subscription
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * RestorePurchasesUseCase encapsulates the business logic for restoring purchases.
 *
 * It calls the repository's restorePurchases method and maps the CustomerInfo result to a simple
 * PurchaseResult. The operation is executed on an IO thread.
 *
 * @param purchasesRepository The repository handling RevenueCat operations.
 */
class RestorePurchasesUseCase(private val purchasesRepository: PurchasesRepository) {
    /**
     * Invokes the restore purchases operation.
     *
     * @return A [Result] wrapping a [PurchaseResult].
     */
    suspend operator fun invoke(): Result<PurchaseResult> {
        return try {
            withContext(Dispatchers.IO) {
                // The mapping below matches PurchaseProductUseCase, so a change to the flags
                // should be made in both places.
                val customerInfo = purchasesRepository.restorePurchases()

                // Each flag is derived from the same restored CustomerInfo, and
                // hasANYSyncSubscription uses its own check while hasCloudSyncSubscription
                // uses its own check.
                Result.Success(
                    PurchaseResult(
                        hasProEntitlement = customerInfo.hasProEntitlement(),
                        hasANYSyncSubscription = customerInfo.hasANYSyncSubscription(),
                        hasCloudSyncSubscription = customerInfo.hasCloudSyncSubscription(),
                        hasTeam3Subscription = customerInfo.hasTeam3Subscription()
                    )
                )
            }
        } catch (e: Exception) {
            // A failed restore yields Result.Error with no PurchaseResult, and nothing is
            // rethrown.
            e.printStackTrace()
            Result.Error(e)
        }
    }
}
