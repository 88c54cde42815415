/*
 * Fetches the ids of a folder's descendants, not full Folder objects, on the IO dispatcher,
 * returning them in Result.Success or any thrown exception as Result.Error.
 */
package com.ixvebex.collections.core.data.usecases.folders

import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.data.repositories.FoldersRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GetFolderDescendantsUseCase(
    private val foldersRepository: FoldersRepository
) {

    suspend operator fun invoke(folderId: String): Result<List<String>> {
        return try {
            withContext(Dispatchers.IO) {
                // The id list from the repository is passed through unchanged.
                val descendants = foldersRepository.getFolderDescendantIds(folderId)
                Result.Success(descendants)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Result.Error(e)
        }
    }
}
