/*
 * Asks the purchases repository, on the IO dispatcher, whether payments can be made.
 */
package com.ixvebex.collections.core.data.usecases.purchases

import com.ixvebex.collections.core.data.repositories.PurchasesRepository

class CanMakePaymentsUseCase(
    private val purchasesRepository: PurchasesRepository
) {
    suspend operator fun invoke(): Boolean {
        return try {
            kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
                purchasesRepository.canMakePayments()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // A failed check answers true, so callers go on as though payments were possible.
            true
        }
    }
}
