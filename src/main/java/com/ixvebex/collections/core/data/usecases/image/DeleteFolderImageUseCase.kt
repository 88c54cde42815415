package com.ixvebex.collections.core.data.usecases.image

import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.data.repositories.FoldersRepository
import com.ixvebex.collections.core.data.repositories.ItemMediaRepository
import com.ixvebex.collections.core.data.repositories.LocalImageRepository
import com.ixvebex.collections.core.data.repositories.MediaStorageRepository
import com.ixvebex.collections.core.database.queries.SqlQuery
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Use case for deleting all images within a folder and resetting the folder's preview image.
 */
class DeleteFolderImageUseCase(
    private val itemMediaRepository: ItemMediaRepository,
    private val foldersRepository: FoldersRepository,
    private val localImageRepository: LocalImageRepository,
    private val mediaStorageRepository: MediaStorageRepository
) {
    /**
     * Deletes all images associated with a folder.
     *
     * Steps:
     * 1. Query all media associated with the folder
     * 2. Create SQL delete queries for each media entry
     * 3. Delete physical image files (local or from storage) once step 5 has committed
     * 4. Clear the folder's image path
     * 5. Execute all database changes in a single transaction
     *
     * @param folderId The folder ID
     * @return Result indicating success or failure
     */
    suspend operator fun invoke(folderId: String): Result<Unit> = withContext(Dispatchers.IO) {
        // Any exception from the media query, a file delete or the transaction ends the whole
        // call. A throw before or from the transaction means no file has been deleted yet.
        try {
            // 1. Query all media in the folder
            val folderMedia = itemMediaRepository.getMediaByFolderId(folderId)

            // 2. Create SQL queries for deleting all media entries
            val sqlQueries = mutableListOf<SqlQuery>()

            // With no media in the folder this adds nothing, and the transaction holds only the
            // folder image-path clear. Files are deleted one by one only after the transaction
            // has removed the rows.
            folderMedia.forEach { media ->
                // Add deletion query for this media
                sqlQueries.add(itemMediaRepository.deleteItemMediaSqlQuery(media.id))
            }

            // 4. Add query to clear the folder's image path
            sqlQueries.add(foldersRepository.updateFolderImagePathSqlQuery(folderId, null))

            // 5. Execute all SQL changes in one transaction
            itemMediaRepository.writeTransaction(sqlQueries)

            folderMedia.forEach { media ->
                // 3. Delete the physical file
                if (localImageRepository.isLocalPath(media.path)) {
                    // Delete local image file
                    localImageRepository.deleteLocalImage(media.path)
                } else {
                    // Delete from storage bucket
                    mediaStorageRepository.deleteMedia(media.path)
                }
            }

            Result.Success(Unit)
        } catch (e: Exception) {
            e.printStackTrace()
            // Failures are returned as Result.Error rather than rethrown.
            Result.Error(e)
        }
    }
}
