package com.ixvebex.collections.core.data.usecases.items

import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.data.model.ItemWithFieldValues
import com.ixvebex.collections.core.data.repositories.ItemsRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Use case for retrieving an item and its related field values by item ID.
 *
 * Encapsulates data access logic and returns the result wrapped in a [Result] type.
 *
 * @param itemsRepository Repository for accessing item data.
 */
class GetItemByIdUseCase(
    private val itemsRepository: ItemsRepository
) {
    /**
     * Retrieves an item and its field values by the given ID.
     *
     * @param itemId The unique ID of the item to retrieve.
     * @return [Result] containing the item with field values.
     */
    suspend operator fun invoke(itemId: String): Result<ItemWithFieldValues?> {
        // Any failure from the repository lookup is returned as Result.Error with the original
        // exception, and nothing is logged.
        return try {
            // The lookup runs on the IO dispatcher, so callers can invoke this from any context.
            withContext(Dispatchers.IO) {
                val item = itemsRepository.getItemById(itemId)
                Result.Success(item)
            }
        }
        catch (e: Exception) {
            Result.Error(e)
        }
    }
}
