/*
 * Attaches an image to an existing folder. The image is first copied into local storage. One
 * transaction then inserts a folder-owned ItemMedia row and points the folder's image path at the
 * same local file. The upload is scheduled only after that write. The call returns an ItemMedia
 * built from the same values, or Result.Error on any exception.
 */
package com.ixvebex.collections.core.data.usecases.image

import android.net.Uri

import com.ixvebex.collections.core.auth.IAuthManager
import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.data.model.ItemMedia
import com.ixvebex.collections.core.data.repositories.FoldersRepository
import com.ixvebex.collections.core.data.repositories.ItemMediaRepository
import com.ixvebex.collections.core.data.repositories.LocalImageRepository
import com.ixvebex.collections.core.database.queries.SqlQuery
import com.ixvebex.collections.core.utils.uuid

import java.time.Instant

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SaveImageForExistingFolderUseCase(
    private val localImageRepository: LocalImageRepository,
    private val itemMediaRepository: ItemMediaRepository,
    private val foldersRepository: FoldersRepository,
    private val authManager: IAuthManager,
    private val scheduleImageUploadUseCase: ScheduleImageUploadUseCase
) {
    suspend operator fun invoke(
        uri: Uri,
        collectionId: String,
        folderId: String
    ): Result<ItemMedia> = withContext(Dispatchers.IO) {
        try {
            // 1. Copy the image from Uri to local private storage
            val localPath = localImageRepository.saveImageLocally(uri)

            // 2. Create the ItemMedia entity and queries
            val itemMediaId = uuid()
            // Instant.toString gives an ISO-8601 UTC string, and the same value is used for both
            // the stored row and the returned object.
            val timestamp = Instant.now().toString()
            val currentUser = authManager.getCurrentUser()

            // A local path is what leaves this row for the scheduled upload job.
            val createMediaQuery = itemMediaRepository.createItemMediaSqlQuery(
                id = itemMediaId,
                collectionId = collectionId,
                itemId = folderId,
                ownerType = ItemMedia.OWNER_TYPE_FOLDER,
                fieldId = null,
                path = localPath,
                isPrimary = false,
                sortIndex = 0L,
                createdBy = currentUser.id,
                createdAt = timestamp,
            )

            // 3. Update the folder's image path
            val updateFolderQuery = foldersRepository.updateFolderImagePathSqlQuery(
                folderId = folderId,
                imagePath = localPath
            )

            // 4. Execute atomically in a single transaction
            val queries = mutableListOf<SqlQuery>(createMediaQuery, updateFolderQuery)

            // Both queries run in one transaction, so the media row and the folder's image path
            // are written together or not at all. The local copy happens before this, so the
            // stored path already points to an existing file.
            itemMediaRepository.writeTransaction(queries)

            // 5. Schedule the background sync job
            scheduleImageUploadUseCase()

            // 6. Return the new entry
            val newMedia = ItemMedia(
                id = itemMediaId,
                collectionId = collectionId,
                itemId = folderId,
                ownerType = ItemMedia.OWNER_TYPE_FOLDER,
                path = localPath,
                isPrimary = false,
                createdBy = currentUser.id,
                createdAt = timestamp,
            )

            // The returned object is built separately from the insert query. sortIndex and fieldId
            // are not passed here, so they take the ItemMedia constructor's defaults.
            Result.Success(newMedia)
        } catch (e: Exception) {
            // Any exception is caught here, whether from the local copy, getting the user, the
            // transaction or scheduling, and it comes back as Result.Error. An image already
            // copied locally is left in place.
            e.printStackTrace()
            Result.Error(e)
        }
    }
}
