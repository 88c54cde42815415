/*
 * Saves a new sort order for a collection. Each sort field is turned into SortConfigData, and the
 * list is written together with the collection's current view config, so stored view settings go
 * along unchanged. The work runs on the IO dispatcher, and failures are returned as Result.Error
 * instead of being thrown.
 */
package com.ixvebex.collections.core.data.usecases.collectionpreferences

import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.data.model.SortConfig
import com.ixvebex.collections.core.data.repositories.CollectionPreferencesRepository
import com.ixvebex.collections.core.data.repositories.SortConfigData
import com.ixvebex.collections.core.data.repositories.ViewConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class UpdateSortConfigUseCase(
    private val collectionPreferencesRepository: CollectionPreferencesRepository,
) {
    suspend operator fun invoke(collectionId: String, sortConfig: SortConfig): Result<Unit> {
        return try {

            withContext(Dispatchers.IO) {

                // Convert SortConfig to SortConfigData
                val sortConfigDataList = sortConfig.fields.map {
                    // The direction is stored as the enum constant's name string, so renaming a
                    // constant changes the value that gets persisted.
                    SortConfigData(it.fieldId, it.sortDirection.name)
                }

                // Get current view config, falling back to defaults on failure
                val currentViewConfig = try {
                    collectionPreferencesRepository.getViewConfig(collectionId)
                } catch (e: Exception) {
                    e.printStackTrace()
                    ViewConfig()
                }

                collectionPreferencesRepository.updateCollectionPreferences(
                    collectionId, sortConfigDataList, currentViewConfig
                )

                Result.Success(Unit)
            }
        } catch (e: Exception) {
            // Failures from the update call end here and, unlike the inner fallback, are not
            // printed.
            Result.Error(e)
        }
    }
}
