package com.ixvebex.collections.core.import_.folder

import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.data.repositories.FoldersRepository
import com.ixvebex.collections.core.data.usecases.folders.CreateFolderUseCase
import com.ixvebex.collections.core.utils.sanitise
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FolderResolver(
    private val createFolderUseCase: CreateFolderUseCase,
    private val foldersRepository: FoldersRepository,
    private val collectionId: String
) {
    /**
     * Keyed by the trimmed path as given, so "A/B" and "A\B" are cached separately even though
     * they resolve to the same folders.
     */
    private val folderCache = mutableMapOf<String, String>()

    /**
     * Resolves or creates the folder hierarchy described by [folderPath].
     *
     * @param folderPath      Slash-separated path e.g. "Travel/Asia/Japan" (backslashes are accepted too)
     * @param autoCreate      If true, missing folders are created; if false, only existing ones are used
     * @return Folder id of the deepest folder, or null if the path is empty or a folder could not be found or created
     */
    suspend fun resolveOrCreate(folderPath: String, autoCreate: Boolean): Result<String?> = try {
        withContext(Dispatchers.IO) {
            val trimmed = folderPath.trim()
            if (trimmed.isEmpty()) { return@withContext Result.Success(null) }

            folderCache[trimmed]?.let {
                return@withContext Result.Success(it)
            }

            // Empty segments are dropped before sanitising, so "Travel//Asia/" gives ["Travel",
            // "Asia"], and "/" gives none and resolves to null.
            val segments = splitPath(trimmed).map { it.sanitise() }
            val resolvedId = resolveHierarchy(segments, autoCreate)

            // Null results are not cached, so a later call with autoCreate set can still create
            // the missing folders.
            if (resolvedId != null) {
                folderCache[trimmed] = resolvedId
            }

            Result.Success(resolvedId)
        }
    } catch (e: Exception) {
        e.printStackTrace()
        Result.Error(e)
    }

    private fun splitPath(path: String): List<String> =
        path.replace("\\", "/").split("/").filter { it.isNotEmpty() }

    private suspend fun resolveHierarchy(segments: List<String>, autoCreate: Boolean): String? {
        // A null parent means the search starts at the collection's root level.
        var currentParentId: String? = null
        for (segment in segments) {
            val existing = foldersRepository.findByNameAndParent(
                collectionId = collectionId,
                name = segment,
                parentId = currentParentId
            )
            currentParentId = if (existing != null) {
                existing.id
            } else if (autoCreate) {
                when (val result = createFolderUseCase(
                    collectionId,
                    currentParentId,
                    segment,
                    null
                )) {
                    is Result.Success -> {
                        // Fetch the newly-created folder to get its real id.
                        foldersRepository.findByNameAndParent(collectionId, segment, currentParentId)?.id
                    }
                    is Result.Error -> {
                        result.exception.printStackTrace()
                        // Folders already created for earlier segments remain when a later create
                        // fails.
                        return null
                    }
                }
            } else {
                return null
            }
        }
        return currentParentId
    }

    fun clearCache() = folderCache.clear()
}
