/*
 * Moves a folder under a new parent, or to the top level when newParentId is null, after checks
 * that run in order on the IO dispatcher. The folder must exist, and an unchanged parent returns
 * success with nothing written. A non-null target must lie outside the folder's own subtree and
 * must exist. A failed check returns a GeneralError, and any thrown exception, including one from
 * a null folderId, becomes Result.Error.
 */
package com.ixvebex.collections.core.data.usecases.folders

import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.data.errors.GeneralError
import com.ixvebex.collections.core.data.repositories.FoldersRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MoveFolderToFolderUseCase(
    private val foldersRepository: FoldersRepository,
) {
    suspend operator fun invoke(
        folderId: String?,
        collectionId: String?,
        newParentId: String?
    ): Result<Unit> {
        return try {
            withContext(Dispatchers.IO) {
                val folder = foldersRepository.getFolderById(folderId!!)
                if (folder == null) {
                    return@withContext Result.Error(GeneralError.FolderNotFound)
                }

                // Example: a folder whose parentId is "a", moved to "a", returns Success with no
                // query written; null to null does the same.
                if (folder.parentId == newParentId) return@withContext Result.Success(Unit)

                if (newParentId != null) {
                    val folderDescendantIds = foldersRepository.getFolderDescendantIds(folderId)

                    // A folder cannot be moved into itself or into one of its own descendants
                    if (folderDescendantIds.contains(newParentId) || newParentId == folderId) {
                        return@withContext Result.Error(GeneralError.InvalidFolderMove)
                    }

                    // The target is looked up only after the cycle test, so an id that is both
                    // missing and a descendant reports InvalidFolderMove.
                    val newParent = foldersRepository.getFolderById(newParentId)
                    if (newParent == null) {
                        return@withContext Result.Error(GeneralError.FolderNotFound)
                    }
                }

                // The move is built as SQL text and run as a one-item transaction, so nothing is
                // written unless every check above passed.
                val sqlQuery =
                    foldersRepository.moveFolderToFolderSqlQuery(folderId, newParentId)
                foldersRepository.writeTransaction(listOf(sqlQuery))
                Result.Success(Unit)
            }
        }catch (e : Exception) {
            e.printStackTrace()
            Result.Error(e)
        }
    }
}
