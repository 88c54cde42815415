package com.ixvebex.collections.core.data.usecases.itemmedia

import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.data.model.ItemMedia
import com.ixvebex.collections.core.data.repositories.ItemMediaRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Use case for retrieving media items associated with a specific item.
 *
 * This class encapsulates the logic for fetching media files
 * linked to an item.
 *
 * @property itemMediaRepository Repository for accessing item media data.
 */
class GetItemMediaUseCase(
    private val itemMediaRepository: ItemMediaRepository
) {

    /**
     * Retrieves all media files associated with a specific item.
     *
     * @param itemId The ID of the item to fetch media for
     * @return Result containing list of media entities or error
     */
    suspend operator fun invoke(itemId: String): Result<List<ItemMedia>> {
        // Any Exception from the lookup comes back as Result.Error instead of being thrown, so
        // callers handle failure through the Result.
        return try {
            // The repository lookup runs on the IO dispatcher, so a blocking query stays off the
            // caller's thread.
            withContext(Dispatchers.IO) {
                val media = itemMediaRepository.getItemMediaByItemId(itemId)
                Result.Success(media)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Result.Error(e)
        }
    }
}
