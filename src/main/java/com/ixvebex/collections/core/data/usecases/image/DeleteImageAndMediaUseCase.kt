package com.ixvebex.collections.core.data.usecases.image

import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.data.model.ItemWithFieldValues
import com.ixvebex.collections.core.data.repositories.ItemMediaRepository
import com.ixvebex.collections.core.data.repositories.ItemsRepository
import com.ixvebex.collections.core.data.repositories.MediaStorageRepository
import com.ixvebex.collections.core.database.queries.SqlQuery
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.time.Instant

/**
 * Use case for deleting an image completely from the database, storage,
 * and updating the item's imagePath if necessary.
 */
class DeleteImageAndMediaUseCase(
    private val itemMediaRepository: ItemMediaRepository,
    private val mediaStorageRepository: MediaStorageRepository,
    private val itemsRepository: ItemsRepository
) {
    /**
     * Deletes an image from ItemMedia, MediaStorage, and updates Item if the image was the primary one.
     *
     * SQL order of operations:
     * 1. Delete ItemMedia entry
     * 2. Update Item.imagePath if needed
     *
     * Then:
     * 3. Delete file from storage bucket
     *
     * @param mediaId The ItemMedia ID to delete
     * @param mediaPath The storage path of the media
     * @param itemId The item that owns this media
     * @return Result indicating success or failure
     */
    suspend operator fun invoke(
        mediaId: String,
        mediaPath: String,
        itemId: String
    ): Result<Unit> = withContext(Dispatchers.IO) {
        // The storage file is deleted only after the transaction returns, so a failing transaction
        // leaves the file in place. An item missing from getItemById throws at the !! and nothing
        // is written.
        try {
            // 1. Create SQL queries list for transaction

            val sqlQueries = mutableListOf<SqlQuery>()

            // 2. Delete ItemMedia entry
            val deleteImageSqlQuery: SqlQuery = itemMediaRepository.deleteItemMediaSqlQuery(mediaId)
            sqlQueries.add(deleteImageSqlQuery)

            // 3. Get existing item to check imagePath for removal
            val itemWithFieldValues: ItemWithFieldValues = itemsRepository.getItemById(itemId)!!

            // 4. Get all media of the item
            val itemMedia = itemMediaRepository.getItemMediaByItemId(itemId)

            // 5. If the deleted image was the item's primary image then update
            if (itemWithFieldValues.item.imagePath == mediaPath) {
                // The media list is read before the transaction, so it still contains the deleted
                // entry. Skipping its id picks another path, or null when it was the only media,
                // which clears imagePath.
                val newMainImagePath = itemMedia.find { it.id != mediaId }?.path
                // Instant.now().toString() gives an ISO-8601 UTC timestamp for the update time.
                val updateImageSqlQuery = itemsRepository.updateItemImagePathSqlQuery(itemId, newMainImagePath, Instant.now().toString())
                sqlQueries.add(updateImageSqlQuery)
            }

            // 6. Execute all SQL changes in one transaction
            itemMediaRepository.writeTransaction(sqlQueries)

            // 7. Delete the physical file after DB Success
            mediaStorageRepository.deleteMedia(mediaPath)

            Result.Success(Unit)
        } catch (e: Exception) {
            Result.Error(e)
        }
    }

}
