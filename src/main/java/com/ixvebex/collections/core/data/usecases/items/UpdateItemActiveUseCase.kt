/*
 * Runs a repository write of one item's active flag on the IO dispatcher and returns Result.Error
 * instead of throwing when anything fails.
 */
package com.ixvebex.collections.core.data.usecases.items

import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.data.repositories.ItemsRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class UpdateItemActiveUseCase(
    private val itemsRepository: ItemsRepository,
) {
    /**
     * Sets or clears the active flag on a single item in one write transaction.
     */
    suspend operator fun invoke(itemId: String, active: Boolean): Result<Unit> {
        return try {
            withContext(Dispatchers.IO) {
                val sql = itemsRepository.updateItemActiveSqlQuery(itemId, active)
                itemsRepository.writeTransaction(listOf(sql))
                Result.Success(Unit)
            }
        } catch (e: Exception) {
            // Any exception from building the query or running the transaction is printed, then
            // returned as Result.Error.
            e.printStackTrace()
            Result.Error(e)
        }
    }
}
