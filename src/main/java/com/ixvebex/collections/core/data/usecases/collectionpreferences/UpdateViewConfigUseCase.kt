/*
 * Saves a new view configuration for one collection while keeping the sort configuration the
 * collection already has. The work runs on the IO dispatcher. The repository update takes the sort
 * and the view together, so the current sort is read first and then written back alongside the new
 * view. Failures come back as Result.Error rather than being thrown.
 */
package com.ixvebex.collections.core.data.usecases.collectionpreferences

import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.data.repositories.CollectionPreferencesRepository
import com.ixvebex.collections.core.data.repositories.ViewConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class UpdateViewConfigUseCase(
    private val collectionPreferencesRepository: CollectionPreferencesRepository
) {

    suspend operator fun invoke(
        collectionId: String,
        viewConfig: ViewConfig
    ): Result<Unit> {
        return try {
            withContext(Dispatchers.IO) {
                // The sort is re-read only so that it can be passed back unchanged, because
                // updateCollectionPreferences replaces both the sort and the view in one call.
                val currentSortConfig = try {
                    collectionPreferencesRepository.getSortConfig(collectionId)
                } catch (e: Exception) {
                    // Fall back to no sort config when the current one can't be read
                    e.printStackTrace()
                    emptyList()
                }
                collectionPreferencesRepository.updateCollectionPreferences(
                    collectionId,
                    currentSortConfig,
                    viewConfig
                )
                Result.Success(Unit)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // This catch covers the write and anything else outside the inner sort read, so a
            // failed update reaches the caller as an Error value.
            Result.Error(e)
        }
    }
}
