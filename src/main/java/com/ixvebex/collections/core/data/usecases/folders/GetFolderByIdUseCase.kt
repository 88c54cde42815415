/*
 * Looks up one folder by id on the IO dispatcher and wraps the repository's answer in a Result,
 * turning any thrown exception into Result.Error after printing its stack trace.
 */
package com.ixvebex.collections.core.data.usecases.folders

import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.data.model.Folder
import com.ixvebex.collections.core.data.repositories.FoldersRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GetFolderByIdUseCase(
    private val foldersRepository: FoldersRepository
) {

    suspend operator fun invoke(folderId: String): Result<Folder?> {
        return try {
            withContext(Dispatchers.IO) {
                val folder = foldersRepository.getFolderById(folderId)
                // If the repository returns null, this still gives Success(null), so callers must
                // check the value as well as the result type.
                Result.Success(folder)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Result.Error(e)
        }
    }
}
