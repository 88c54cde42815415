package com.ixvebex.collections.ui.items

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.data.model.FolderScope
import com.ixvebex.collections.core.data.model.ItemWithFieldValues
import com.ixvebex.collections.core.data.usecases.collectionpreferences.GetVisibleFieldsUseCase
import com.ixvebex.collections.core.data.usecases.items.GetItemSummariesUseCase
import com.ixvebex.collections.core.data.usecases.items.GetItemsWithFieldValuesUseCase
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class ItemsViewModel(
    private val getItemsWithFieldValuesUseCase: GetItemsWithFieldValuesUseCase,
    private val getItemSummariesUseCase: GetItemSummariesUseCase,
    private val getVisibleFieldsUseCase: GetVisibleFieldsUseCase,
) : ViewModel() {

    private val _uiState = MutableStateFlow(ItemsState())

    /**
     * Keeps every field value from the last successful load; the UI state only gets the copy
     * trimmed to the view type's visible fields.
     */
    private var allItemsWithAllFields: List<ItemWithFieldValues> = emptyList()

    fun searchItems(collectionId: String, searchQuery: String) {
        // Don't clear error if unsupported field dialog is showing
        if (_uiState.value.unsupportedFieldDialogState.isVisible) {
            return
        }

        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(
                isLoading = true,
                error = null
            )

            // With folders shown, the list is limited to the current folder (root when none is
            // open); otherwise items from all folders are loaded.
            val scope = if (shouldShowFolders()) {
                val folderId = _uiState.value.currentFolderId
                if (folderId == null) FolderScope.RootOnly else FolderScope.Specific(folderId)
            } else {
                FolderScope.All
            }

            when (val result = getItemsWithFieldValuesUseCase(
                collectionId = collectionId,
                searchQuery = searchQuery.ifBlank { null },
                filterState = _uiState.value.filterState,
                folderScope = scope,
                showInactive = _uiState.value.showInactive
            )) {
                is Result.Success -> {
                    allItemsWithAllFields = result.data
                    val filtered = applyViewConfigFilter(collectionId, result.data)
                    // Mirrors the folder choice above so the summary counts the same set of items
                    // as the list.
                    val summaryFolderId = if (shouldShowFolders()) _uiState.value.currentFolderId else null
                    val summaryResult = getItemSummariesUseCase(collectionId, summaryFolderId, searchQuery, _uiState.value.filterState, _uiState.value.showInactive)
                    // If the summary fails, the list still shows, with a count of 0 and no field
                    // summaries.
                    val summary = (summaryResult as? Result.Success)?.data
                    val isFiltered = searchQuery.isNotBlank() || _uiState.value.filterState.hasActiveFilters()
                    // Without a query, folders alone keep the screen from counting as empty;
                    // during a search only matching items count.
                    val isEmpty = if (searchQuery.isNotBlank()) {
                        filtered.isEmpty()
                    } else {
                        filtered.isEmpty() && _uiState.value.folders.isEmpty()
                    }
                    // Folder paths are only built for search results; otherwise the map is empty.
                    val itemFolderPaths = if (searchQuery.isNotBlank()) buildItemFolderPaths(filtered) else emptyMap()

                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        itemsWithFieldValues = filtered,
                        items = filtered.map { it.item },
                        error = null,
                        isEmpty = isEmpty,
                        summaryState = SummaryState(
                            itemCount = summary?.itemCount ?: 0L,
                            isFiltered = isFiltered,
                            fieldSummaries = summary?.fieldSummaries ?: emptyList()
                        ),
                        itemFolderPaths = itemFolderPaths
                    )
                    // Grouping runs after the new items are stored in the state.
                    applyGrouping()
                }

                is Result.Error -> {
                    // An unsupported-field failure is left to its dialog, so no error message is
                    // set here.
                    if (handleUnsupportedFieldException(result.exception)) {
                        return@launch
                    }
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        error = result.exception.message,
                        isEmpty = false
                    )
                }
            }
        }
    }

    /**
     * Keeps only the field values of fields visible in the current view type.
     * Returns the items unchanged when no visible fields are configured or the lookup fails.
     */
    private suspend fun applyViewConfigFilter(
        collectionId: String,
        items: List<ItemWithFieldValues>
    ): List<ItemWithFieldValues> {
        val type = _uiState.value.viewType
        val visibleResult = getVisibleFieldsUseCase(collectionId, type)
        // If the lookup fails, the items come back unchanged.
        val ids = (visibleResult as? Result.Success)?.data?.toSet() ?: return items
        if (ids.isEmpty()) return items
        return items.map { iwf ->
            iwf.copy(fieldValues = iwf.fieldValues.filter { it.fieldId in ids })
        }
    }
}
