package com.ixvebex.collections.core.data.usecases.items

import android.util.Log

import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.data.model.FilterState
import com.ixvebex.collections.core.data.model.FolderScope
import com.ixvebex.collections.core.data.model.ItemWithFieldValues
import com.ixvebex.collections.core.data.model.ItemsQueryParams
import com.ixvebex.collections.core.data.model.SortField
import com.ixvebex.collections.core.data.repositories.ItemsRepository
import com.ixvebex.collections.core.data.usecases.collectionpreferences.GetSortConfigUseCase

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Use case for getting items with their field values for a specific collection.
 * 
 * @param itemsRepository Required repository for data operations
 * @param getSortConfigUseCase Use case for getting the sort configuration of the collection
 */
class GetItemsWithFieldValuesUseCase(
    private val itemsRepository: ItemsRepository,
    private val getSortConfigUseCase: GetSortConfigUseCase
) {
    /**
     * Gets all items with their field values for the given collection.
     * 
     * @param collectionId The collection ID (required)
     * @param searchQuery Optional search text; it is trimmed and ignored when blank
     * @param filterState Optional filter state to apply to items (defaults to empty FilterState)
     * @param folderScope Folder filter (defaults to All)
     * @return A list of ItemWithFieldValues for the collection, or an error
     */
    suspend operator fun invoke(
        collectionId: String,
        searchQuery: String? = null,
        filterState: FilterState? = FilterState(),
        folderScope: FolderScope? = FolderScope.All,
        showInactive: Boolean = false
    ): Result<List<ItemWithFieldValues>> {
        // Errors come back as Result.Error, not thrown; when the query fails, the timing log line
        // is never reached.
        return try {
            withContext(Dispatchers.IO) {
                // Execution time is measured and logged under the "measure" tag
                val startTime = System.currentTimeMillis()

                // A failed sort lookup falls back to an empty list, so items still load, just with
                // no sort fields.
                val sortFields = getSortConfigForItems(collectionId)
                val params = ItemsQueryParams(
                    sortConfig = sortFields,
                    searchQuery = searchQuery?.trim()?.takeIf { text -> text.isNotEmpty() },
                    filterState = filterState ?: FilterState(),
                    folderScope = folderScope ?: FolderScope.All,
                    showInactive = showInactive
                )

                val result = itemsRepository.getItemsWithFieldValues(collectionId, params)
                val success = Result.Success(result)

                // Covers both the sort lookup and the repository query; e.g. 1534 ms is logged as
                // 1.534s.
                val elapsedMs = System.currentTimeMillis() - startTime
                val elapsedSeconds = elapsedMs / 1000.0
                Log.d("measure", "GetItemsWithFieldValuesUseCase executed in ${elapsedSeconds}s (${elapsedMs}ms)")
                success
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Result.Error(e)
        }
    }

    /**
     * Helper method to safely get sort configuration for a collection.
     * Returns empty list if the use case fails or an error occurs.
     */
    private suspend fun getSortConfigForItems(collectionId: String): List<SortField> {
        // Both an error result and a thrown exception yield an empty list, so a sort problem never
        // stops the item query.
        return try {
            when (val result = getSortConfigUseCase.invoke(collectionId)) {
                is Result.Success -> {
                    result.data 
                }
                is Result.Error -> {
                    emptyList()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            emptyList()
        }
    }
}
