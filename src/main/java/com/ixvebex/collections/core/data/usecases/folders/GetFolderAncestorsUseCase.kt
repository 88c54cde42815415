/*
 * Fetches a folder's ancestors from the repository on the IO dispatcher and wraps them in
 * Result.Success, or prints the stack trace and returns Result.Error if the call throws.
 */
package com.ixvebex.collections.core.data.usecases.folders

import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.data.model.Folder
import com.ixvebex.collections.core.data.repositories.FoldersRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GetFolderAncestorsUseCase(
    private val foldersRepository: FoldersRepository
) {

    suspend operator fun invoke(folderId: String): Result<List<Folder>> {
        return try {
            withContext(Dispatchers.IO) {
                val ancestors = foldersRepository.getFolderAncestors(folderId)
                // The list's order is whatever the repository returns, passed on unchanged.
                Result.Success(ancestors)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Result.Error(e)
        }
    }
}
