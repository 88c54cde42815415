/*
 * Loads the folders of one collection under a given parent on the IO dispatcher and returns them
 * as Result.Success; any thrown exception has its stack trace printed and becomes Result.Error.
 */
package com.ixvebex.collections.core.data.usecases.folders

import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.data.model.Folder
import com.ixvebex.collections.core.data.repositories.FoldersRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GetFoldersUseCase(private val foldersRepository: FoldersRepository) {
    suspend operator fun invoke(
        collectionId: String?,
        parentId: String?
    ): Result<List<Folder>> {
        return try {
            withContext(Dispatchers.IO) {
                // A null collectionId throws here and ends up as Result.Error, while parentId is
                // passed on as given, null included.
                val folders = foldersRepository.getFolders(collectionId!!, parentId)
                Result.Success(folders)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Result.Error(e)
        }
    }
}
