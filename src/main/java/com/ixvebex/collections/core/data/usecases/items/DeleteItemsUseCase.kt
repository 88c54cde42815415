package com.ixvebex.collections.core.data.usecases.items

import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.data.repositories.ItemsRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Use case for deleting multiple items by their IDs.
 *
 * @param itemsRepository Repository responsible for item data operations.
 */
class DeleteItemsUseCase(
    private val itemsRepository: ItemsRepository
) {
    /**
     * Deletes the specified items from the repository.
     *
     * @param itemIds List of item IDs to be deleted.
     * @return A [Result] indicating success or failure of the operation.
     */
    suspend operator fun invoke(itemIds: List<String>): Result<Unit> {
        // Any exception from the repository becomes Result.Error instead of propagating, so
        // callers only need to check the Result.
        return try {
            withContext(Dispatchers.IO) {
                itemsRepository.deleteItems(itemIds)
                Result.Success(Unit)
            }
        }
        catch (e: Exception) {
            // The stack trace is printed before the exception is returned unchanged.
            e.printStackTrace()
            Result.Error(e)
        }
    }
}
