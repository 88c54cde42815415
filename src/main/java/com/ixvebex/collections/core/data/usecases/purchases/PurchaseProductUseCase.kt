package com.ixvebex.collections.core.data.usecases.purchases

import android.app.Activity
import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.data.model.PurchaseResult
import com.ixvebex.collections.core.data.repositories.PurchasesRepository
import com.ixvebex.collections.core.data.repositories.hasANYSyncSubscription
import com.ixvebex.collections.core.data.repositories.hasCloudSyncSubscription
import com.ixvebex.collections.core.data.repositories.hasProEntitlement
import com.ixvebex.collections.core.data.repositories.hasTeam3Subscription
import com.revenuecat.purchases.models.StoreProduct
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Use case for purchasing a product with RevenueCat.
 *
 * This use case encapsulates the business logic for making a purchase. It calls the repository's
 * purchase method and derives the entitlement and subscription status from the returned CustomerInfo.
 *
 * The operation is executed on an IO thread.
 *
 * @param purchasesRepository The repository handling RevenueCat operations.
 */
class PurchaseProductUseCase(private val purchasesRepository: PurchasesRepository) {
    /**
     * Invokes the purchase operation.
     *
     * @param activity The current Activity.
     * @param storeProduct The product to purchase.
     * @return A [Result] with a [PurchaseResult].
     */
    suspend operator fun invoke(
        activity: Activity,
        storeProduct: StoreProduct
    ): Result<PurchaseResult> {
        return try {
            withContext(Dispatchers.IO) {
                // All four flags below are read from this one CustomerInfo, so they describe a
                // single snapshot taken after the purchase call returns.
                val customerInfo = purchasesRepository.purchase(activity, storeProduct)

                // hasANYSyncSubscription comes from its own check, not from
                // hasCloudSyncSubscription, so the two flags are computed by separate checks and
                // are kept as distinct fields.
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
            // Any failure from purchase lands here, and no PurchaseResult is built, so callers
            // never see partial flags.
            e.printStackTrace()
            Result.Error(e)
        }
    }
}
