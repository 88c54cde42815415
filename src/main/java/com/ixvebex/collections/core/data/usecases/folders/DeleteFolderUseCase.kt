/*
 * Deletes a folder only when the repository reports neither items nor subfolders in it, running
 * the checks and the delete on the IO dispatcher and turning any thrown exception into
 * Result.Error.
 */
package com.ixvebex.collections.core.data.usecases.folders

import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.data.errors.GeneralError
import com.ixvebex.collections.core.data.repositories.FoldersRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DeleteFolderUseCase(
    private val foldersRepository: FoldersRepository
) {

    suspend operator fun invoke(folderId: String): Result<Unit> {
        return try {
            withContext(Dispatchers.IO) {
                val hasItems = foldersRepository.checkFolderHasItems(folderId)
                val hasSubfolders = foldersRepository.checkFolderHasSubfolders(folderId)

                // Only empty folders may be deleted
                if (hasItems || hasSubfolders) {
                    // The labeled return leaves only the withContext block, so this error becomes
                    // invoke's result without passing through the catch.
                    return@withContext Result.Error(GeneralError.FolderNotEmpty)
                }

                val query = foldersRepository.deleteFolderSqlQuery(folderId)
                // The delete query goes to the repository as a one-element transaction.
                foldersRepository.writeTransaction(listOf(query))
                Result.Success(Unit)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Result.Error(e)
        }
    }
}
