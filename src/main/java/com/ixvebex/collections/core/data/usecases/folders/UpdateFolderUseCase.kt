/*
 * Renames a folder and sets its color and parent. A blank sanitised name is rejected before any
 * repository call. Then, on the IO dispatcher, the folder must exist and the new name must not
 * clash with another name under the parent. The update is written as one SQL statement in a
 * transaction, and exceptions, including those from null ids, become Result.Error.
 */
package com.ixvebex.collections.core.data.usecases.folders

import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.data.errors.GeneralError
import com.ixvebex.collections.core.data.repositories.FoldersRepository
import com.ixvebex.collections.core.utils.sanitise
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class UpdateFolderUseCase(private val foldersRepository: FoldersRepository) {

    suspend operator fun invoke(
        folderId: String?,
        collectionId: String?,
        parentId: String?,
        name: String?,
        color: String?,
    ): Result<Unit> {
        return try {
            val newName = name.orEmpty().sanitise()
            // This returns from invoke itself, before any dispatcher switch; a null name becomes
            // empty and so fails here.
            if (newName.isBlank()) return Result.Error(GeneralError.InvalidName)

            withContext(Dispatchers.IO) {
                val folder = foldersRepository.getFolderById(folderId!!)
                if (folder == null) return@withContext Result.Error(GeneralError.FolderNotFound)

                // Only look for a name clash when the name really changes (case-insensitive)
                val isSameName = folder.name.lowercase() == newName.lowercase()
                // Example: renaming "Photos" to "photos" skips the repository check, while
                // "Photos" to "Trips" asks whether "Trips" already exists under parentId in this
                // collection.
                if (!isSameName && foldersRepository.checkFolderNameExists(collectionId!!, parentId, newName)) {
                    return@withContext Result.Error(GeneralError.FolderNameExists)
                }

                // The sanitised name is stored rather than the raw argument, while color and
                // parentId are passed as given.
                val sqlQuery = foldersRepository.updateFolderSqlQuery(
                    folderId = folderId,
                    name = newName,
                    color = color,
                    parentId = parentId
                )

                foldersRepository.writeTransaction(listOf(sqlQuery))

                Result.Success(
                    Unit
                )
            }
        }catch (e : Exception) {
            e.printStackTrace()
            Result.Error(e)
        }
    }

}
