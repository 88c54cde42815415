/*
 * Stores the image at a Uri locally and records it as media of an item, tagged with the current
 * user's id. Any needed update of the item's image path goes into the same single write
 * transaction. The row's id comes from the caller or is generated here. The result carries that id
 * and the local path. Work runs on the IO dispatcher, and any exception is returned as
 * Result.Error.
 */
package com.ixvebex.collections.core.data.usecases.image

import android.net.Uri
import com.ixvebex.collections.core.auth.IAuthManager
import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.data.repositories.ItemMediaRepository
import com.ixvebex.collections.core.data.repositories.ItemsRepository
import com.ixvebex.collections.core.data.repositories.LocalImageRepository
import com.ixvebex.collections.core.database.queries.SqlQuery
import com.ixvebex.collections.core.utils.uuid
import java.time.Instant
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SaveLocalImageUseCase(private val localImageRepository: LocalImageRepository, private val itemMediaRepository: ItemMediaRepository, private val itemsRepository: ItemsRepository
, private val authManager: IAuthManager) {
    suspend operator fun invoke(
        uri : Uri,
        collectionId : String,
        itemId : String,
        fieldId : String? = null,
        isPrimary : Boolean = false,
        sortIndex : Long = 0,
        mediaId: String? = null,
    ): Result<SaveLocalImageResult> =
        withContext(Dispatchers.IO){
            try {
                val currentUser = authManager.getCurrentUser()
                val localPath = localImageRepository.saveImageLocally(uri)
                // When the caller passes a mediaId, it knows the row's id before this call
                // returns; otherwise a new id is made.
                val uuid = mediaId ?: uuid()
                val now = Instant.now().toString()

                val mediaQuery = itemMediaRepository.createItemMediaSqlQuery(
                    uuid, collectionId, itemId, null, fieldId, localPath, isPrimary, sortIndex, currentUser.id, now)

                val sqlQueries = mutableListOf<SqlQuery>(mediaQuery)

                // The media list is read before the transaction is written, so it does not yet
                // count the new row. An item with no media therefore gets this image as its image
                // path even when isPrimary is false.
                val existingMedia = itemMediaRepository.getItemMediaByItemId(itemId)
                if(existingMedia.isEmpty() || isPrimary) {
                    val update = itemsRepository.updateItemImagePathSqlQuery(itemId, localPath, now)
                    sqlQueries.add(update)
                }

                itemsRepository.writeTransaction(sqlQueries)

                Result.Success(SaveLocalImageResult(uuid,localPath))
            }
            catch (e :Exception){
                e.printStackTrace()
                Result.Error(e)
            }
        }
}
