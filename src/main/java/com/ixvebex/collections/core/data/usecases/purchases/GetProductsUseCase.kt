/*
 * Fetches the store products from PurchasesRepository on the IO dispatcher and returns them as
 * Result.Success; any Exception thrown on the way is printed and returned as Result.Error rather
 * than rethrown.
 */
package com.ixvebex.collections.core.data.usecases.purchases

import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.data.repositories.PurchasesRepository
import com.revenuecat.purchases.models.StoreProduct
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GetProductsUseCase(
    private val purchasesRepository: PurchasesRepository
) {

    /**
     * The invoke operator lets callers run the use case as useCase().
     */
    suspend operator fun invoke(): Result<List<StoreProduct>> {
        return try {
            withContext(Dispatchers.IO) {
                Result.Success(
                    purchasesRepository.getProducts(),
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Result.Error(e)
        }
    }
}
