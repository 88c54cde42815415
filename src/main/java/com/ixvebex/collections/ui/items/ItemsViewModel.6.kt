package com.ixvebex.collections.ui.items

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.constants.BarcodeFormats
import com.ixvebex.collections.core.data.model.FilterValue
import com.ixvebex.collections.core.data.model.ItemsViewType
import com.ixvebex.collections.core.data.model.dropdown.DropdownOption
import com.ixvebex.collections.core.data.model.settings.barcodeFormats
import com.ixvebex.collections.core.data.repositories.MediaStorageRepository
import com.ixvebex.collections.core.data.statemanager.FilterStateManager
import com.ixvebex.collections.core.data.usecases.collectionpreferences.UpdateViewConfigUseCase
import com.ixvebex.collections.core.data.usecases.dropdown.GetDropdownUseCase
import com.ixvebex.collections.core.data.usecases.fields.GetFieldsUseCase
import com.ixvebex.collections.core.data.usecases.settings.GetSettingUseCase
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class ItemsViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val mediaStorageRepository: MediaStorageRepository,
    private val updateViewConfigUseCase: UpdateViewConfigUseCase,
    private val getBarcodeFormatsUseCase: GetSettingUseCase<List<String>>,
    private val getFieldsUseCase: GetFieldsUseCase,
    private val getDropdownUseCase: GetDropdownUseCase,
    private val filterStateManager: FilterStateManager
) : ViewModel() {

    /**
     * Falls back to an empty id when the argument is absent; the filter and view-config methods
     * below skip their work while the id is empty.
     */
    private val collectionId: String = savedStateHandle.get<String>("collectionId") ?: ""

    private val _uiState = MutableStateFlow(ItemsState.initial())
    private val _searchQuery = MutableStateFlow("")

    // Loads all dropdown options for the fields of the collection
    private fun loadFieldOptions(collectionId: String) {
        // Don't load field options if dialog is being shown
        if (_uiState.value.unsupportedFieldDialogState.isVisible) return

        // The dialog check above runs before this launch, so no fields or options load while the
        // unsupported-field dialog is visible.
        viewModelScope.launch {
            // Get all fields for the collection
            val fieldsResult = getFieldsUseCase(collectionId)
            when (fieldsResult) {
                is Result.Success -> {
                    // Load dropdown options for each field
                    val fieldOptionsMap = mutableMapOf<String, List<DropdownOption>>()

                    // Options are fetched one field at a time, in field order, before the state is
                    // updated once with the whole map.
                    fieldsResult.data.forEach { field ->
                        when (val result = getDropdownUseCase(field.id)) {
                            is Result.Success -> {
                                fieldOptionsMap[field.id] = result.data
                            }
                            is Result.Error -> {
                                // A failed lookup still records the field with an empty list, so
                                // every fetched field has an entry in the map.
                                fieldOptionsMap[field.id] = emptyList()
                            }
                        }
                    }

                    // Update state with field options
                    _uiState.value = _uiState.value.copy(allFieldOptions = fieldOptionsMap)

                    // Load the visible fields for the fetched fields
                    loadVisibleFields(collectionId, fieldsResult.data)
                }

                is Result.Error -> {
                    // Don't clear fields if it's an unsupported field error
                    if (handleUnsupportedFieldException(fieldsResult.exception)) return@launch

                    // Clears options and visible fields together so no stale entries from an
                    // earlier load stay behind. An unsupported-field error returns before this and
                    // keeps the previous state.
                    _uiState.value = _uiState.value.copy(
                        allFieldOptions = emptyMap(),
                        visibleFields = emptyList()
                    )
                }
            }
        }
    }

    // Returns the image URL for the given image path
    fun getImageUrl(imagePath: String): String {
        return mediaStorageRepository.getImageUrlSync(imagePath)
    }

    // Activates search mode
    fun startSearchMode() { _uiState.value = _uiState.value.copy(isSearching = true) }
    // Deactivates search mode and clears the query
    fun stopSearchMode() {
        _uiState.value = _uiState.value.copy(isSearching = false, searchText = "")
        _searchQuery.value = ""
    }

    // Updates the search query text
    fun updateSearchQuery(query: String) {
        _uiState.value = _uiState.value.copy(searchText = query)
        // The text shown in the UI state and the query flow are always set together; changing one
        // without the other lets them drift apart.
        _searchQuery.value = query
    }
    // Clears the search query text without deactivating search mode
    fun clearSearch() {
        _uiState.value = _uiState.value.copy(searchText = "")
        _searchQuery.value = ""
    }

    // Removes a specific filter for the given field
    fun removeFilter(fieldId: String) {
        if (collectionId.isNotEmpty()) {
            filterStateManager.removeFilter(collectionId, fieldId)
        }
    }

    // Removes a specific option from a dropdown filter
    fun removeDropdownOption(fieldId: String, optionId: String) {
        if (collectionId.isNotEmpty()) {
            filterStateManager.removeDropdownOption(collectionId, fieldId, optionId)
        }
    }

    // Clears all active filters
    fun clearAllFilters() {
        if (collectionId.isNotEmpty()) {
            filterStateManager.clearAllFilters(collectionId)
        }
    }

    // Toggles low stock filter on/off
    fun toggleLowStockMode() {
        val currentState = filterStateManager.getFilterState(collectionId)
        // Whether to add or remove depends on a filter being found under this key.
        val hasLowStockFilter = currentState.getFilter("low_stock_filter") != null

        if (hasLowStockFilter) {
            // Remove low stock filter
            filterStateManager.removeFilter(collectionId, "low_stock_filter")
        } else {
            // Add low stock filter
            val lowStockFilter = FilterValue.LowStockFilter()
            // addFilter returns a state that is then written back to the manager for this
            // collection.
            val newState = currentState.addFilter(lowStockFilter)
            filterStateManager.updateFilterState(collectionId, newState)
        }
    }

    // Loads supported barcode formats from settings, falling back to all formats
    suspend fun getBarcodeFormats(): List<String> {
        return try {
            val result = getBarcodeFormatsUseCase(barcodeFormats)
            when (result) {
                is Result.Success -> {
                    // An empty saved list counts as no restriction and yields every format, as an
                    // error does.
                    if (result.data.isEmpty()) {
                        BarcodeFormats.ALL_FORMATS
                    } else {
                        result.data
                    }
                }
                is Result.Error -> BarcodeFormats.ALL_FORMATS
            }
        } catch (e: Exception) {
            e.printStackTrace()
            BarcodeFormats.ALL_FORMATS
        }
    }

    // Switches the items view type
    // Persists the preference to the collection's view config
    fun setViewType(viewType: ItemsViewType) {
        // The UI switches at once, even when the id is empty and nothing is saved.
        _uiState.value = _uiState.value.copy(viewType = viewType)
        if (collectionId.isNotEmpty()) {
            viewModelScope.launch {
                // Read-modify-write: only viewType changes, and the other stored config values are
                // kept.
                val currentConfig = getCurrentViewConfig(collectionId)
                val updatedConfig = currentConfig.copy(viewType = viewType.name)
                updateViewConfigUseCase(collectionId, updatedConfig)
                // Refresh the UI to apply the new view mode
                loadCollectionItems(forceRefresh = true)
            }
        }
    }

    // Updates the aspect ratio mode for image display
    // Persists the preference to the collection's view config
    fun updateAspectMode(aspectMode: String) {
        _uiState.value = _uiState.value.copy(aspectMode = aspectMode)
        if (collectionId.isNotEmpty()) {
            viewModelScope.launch {
                val currentConfig = getCurrentViewConfig(collectionId)
                // Only aspectMode changes; the UI state was already updated before this save.
                val updatedConfig = currentConfig.copy(aspectMode = aspectMode)
                updateViewConfigUseCase(collectionId, updatedConfig)
            }
        }
    }

}
