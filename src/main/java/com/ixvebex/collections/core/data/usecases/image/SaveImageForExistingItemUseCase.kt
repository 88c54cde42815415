/*
 * Adds an image to an item that already exists and returns the new media id. It counts the item's
 * current media to set the sort position and passes a media id chosen here to
 * SaveLocalImageUseCase. It may then write the item's image path, and it schedules an upload. All
 * work runs on the IO dispatcher, and any exception becomes a Result.Error.
 */
package com.ixvebex.collections.core.data.usecases.image

import android.net.Uri
import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.data.repositories.ItemMediaRepository
import com.ixvebex.collections.core.data.repositories.ItemsRepository
import com.ixvebex.collections.core.database.queries.SqlQuery
import java.time.Instant
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SaveImageForExistingItemUseCase(private val saveLocalImageUseCase : SaveLocalImageUseCase, private val scheduleImageUploadUseCase: ScheduleImageUploadUseCase,
                                      private val itemMediaRepository: ItemMediaRepository, private val itemsRepository: ItemsRepository) {
    suspend operator fun invoke(
        uri: Uri,
        collectionId: String,
        itemId: String,
        fieldId: String? = null,
        isPrimary: Boolean = false
    ): Result<String> =
        withContext(Dispatchers.IO){
            try {
                val existingImages = itemMediaRepository.getItemMediaByItemId(itemId)
                // The new image sorts after the existing ones, so with 2 images stored its
                // sortIndex is 2.
                val sortIndex = existingImages.size.toLong()
                val mediaId = UUID.randomUUID().toString()
                val saveResult = saveLocalImageUseCase(uri, collectionId, itemId, fieldId, isPrimary, sortIndex, mediaId)
                // A failed save is returned unchanged, and no upload is scheduled.
                if (saveResult !is       Result.Success) return@withContext saveResult as Result.Error

                val sqlQueries = mutableListOf<SqlQuery>()
                // This uses the media list read before the save. The item's first image, or one
                // marked primary, becomes the item's image path.
                if (existingImages.isEmpty() || isPrimary) {
                    val itemUpdateQuery = itemsRepository.updateItemImagePathSqlQuery(
                        itemId,
                        saveResult.data.localPath,
                        Instant.now().toString()
                    )
                    sqlQueries.add(itemUpdateQuery)

                }
                if(sqlQueries.isNotEmpty()) {
                    itemsRepository.writeTransaction(sqlQueries)
                }
                scheduleImageUploadUseCase()
                // This returns the id generated above, which is also the id the media row was
                // saved under.
                Result.Success(mediaId)
                }
            catch (e : Exception) {
                e.printStackTrace()
                Result.Error(e)
            }
        }
}
