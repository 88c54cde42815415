package com.ixvebex.collections.core.data.usecases.folders

import com.ixvebex.collections.core.auth.IAuthManager
import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.data.errors.GeneralError
import com.ixvebex.collections.core.data.repositories.FoldersRepository
import com.ixvebex.collections.core.data.repositories.ItemMediaRepository
import com.ixvebex.collections.core.data.repositories.LocalImageRepository
import com.ixvebex.collections.core.data.usecases.image.ScheduleImageUploadUseCase
import com.ixvebex.collections.core.data.usecases.items.PendingImage
import com.ixvebex.collections.core.database.queries.SqlQuery
import com.ixvebex.collections.core.utils.sanitise
import com.ixvebex.collections.core.utils.uuid
import java.time.Instant
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Use case to create a new folder within a collection.
 *
 * @param foldersRepository Repository used to create and store folders
 * @param localImageRepository Repository used to save the folder icon locally
 * @param itemMediaRepository Repository used to create the media entry for the folder icon
 * @param authManager Provides the current user
 * @param scheduleImageUploadUseCase Schedules the upload of pending images
 */
class CreateFolderUseCase(
    private val foldersRepository: FoldersRepository,
    private val localImageRepository: LocalImageRepository,
    private val itemMediaRepository: ItemMediaRepository,
    private val authManager: IAuthManager,
    private val scheduleImageUploadUseCase: ScheduleImageUploadUseCase,
) {

    /**
     * Creates a new folder within a collection.
     *
     * This function is a suspend function that should be called from a coroutine scope.
     *
     * @param collectionId The ID of the collection to which this folder belongs.
     * @param parentId The Id of the parent folder
     * @param name The name given to the new folder.
     * @param color The color of the folder icon
     * @param pendingImage Optional image to use as the folder icon
     * @return A [Result] containing:
     *   - [Result.Success] if the folder was created successfully.
     *   - [Result.Error] containing a [GeneralError] or underlying [Throwable] if an error occurred.
     */
    suspend operator fun invoke(
        collectionId: String, parentId: String?, name: String, color: String?,
        pendingImage: PendingImage? = null,
    ): Result<Unit> {
        // The name is sanitised and blank-checked before switching to Dispatchers.IO. A blank name
        // returns InvalidName without touching any repository.
        try {
            val sanitisedName = name.sanitise()
            if (sanitisedName.isBlank()) {
                return Result.Error(GeneralError.InvalidName)
            }

            return withContext(Dispatchers.IO) {
                // Duplicate names are checked within the given collection and parent folder, using
                // the sanitised name.
                if (foldersRepository.checkFolderNameExists(collectionId, parentId, sanitisedName)) {
                    return@withContext Result.Error(GeneralError.FolderNameExists)
                }
                val folderId = uuid()

                // The icon image is copied locally before any database write. If saving throws, no
                // folder row is written.
                val folderIconPath = when (pendingImage) {
                    null -> null
                    else -> {
                        localImageRepository.saveImageLocally(pendingImage.uri)
                    }
                }
                // The folder insert goes first, followed by the optional media row. Both are
                // committed in the one transaction below.
                val queries = mutableListOf<SqlQuery>()
                queries += foldersRepository.createFolderSqlQuery(
                    folderId = folderId,
                    collectionId = collectionId,
                    parentId = parentId,
                    name = sanitisedName,
                    color = color,
                    imagePath = folderIconPath
                )

                // A media row is only added when a local icon path was obtained. It is linked to
                // the new folder through itemId = folderId and ownerType "folder", as its primary image.
                if (pendingImage != null && folderIconPath != null) {
                    val itemMediaId = uuid()
                    // Instant.toString yields an ISO-8601 UTC timestamp for createdAt.
                    val now = Instant.now()
                    val userId = authManager.getCurrentUser().id
                    val itemMediaQuery = itemMediaRepository.createItemMediaSqlQuery(
                        id = itemMediaId,
                        collectionId = collectionId,
                        itemId = folderId,
                        ownerType = "folder",
                        fieldId = null,
                        path = folderIconPath,
                        isPrimary = true,
                        sortIndex = 0L,
                        createdBy = userId,
                        createdAt = now.toString()
                    )
                    queries += itemMediaQuery
                }

                foldersRepository.writeTransaction(queries)

                // Upload is scheduled only after writeTransaction returns. If the write throws,
                // control goes to the catch and nothing is scheduled.
                if (pendingImage != null) {
                    scheduleImageUploadUseCase()
                }

                return@withContext Result.Success(Unit)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Every exception, GeneralError included, is returned unchanged inside Result.Error.
            return Result.Error(e)
        }
    }
}
