package com.ixvebex.collections.ui.items

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixvebex.collections.R
import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.data.model.ItemWithFieldValues
import com.ixvebex.collections.core.data.statemanager.GroupingStateManager
import com.ixvebex.collections.core.data.statemanager.ItemsGroupingManager
import com.ixvebex.collections.core.data.usecases.collectionpreferences.GetVisibleFieldsUseCase
import com.ixvebex.collections.core.utils.getString
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class ItemsViewModel(
    savedStateHandle: SavedStateHandle,
    private val getVisibleFieldsUseCase: GetVisibleFieldsUseCase,
    private val groupingStateManager: GroupingStateManager,
    private val itemsGroupingManager: ItemsGroupingManager,
) : ViewModel() {
    // Private mutable event flow
    private val _events = MutableSharedFlow<ItemsEvent>()

    private val _uiState = MutableStateFlow(ItemsState())

    // Internal state holders
    private val collectionId = savedStateHandle.get<String>("collectionId") ?: ""
    /**
     * Source list for grouping; it stays empty until assigned, so grouping yields no items before
     * then.
     */
    private var allItemsWithAllFields: List<ItemWithFieldValues> = emptyList()

    fun openItemDetails(itemId: String) {
        // Scanning is ended before the navigation event is emitted so scan mode is not left active
        // behind the details screen.
        completeScan()
        viewModelScope.launch {
            _events.emit(ItemsEvent.NavigateToItemDetails(itemId, collectionId))
        }
    }

    // Outside scan mode the scanned value is used as a search query
    fun processBarcodeResult(scannedValue: String) {
        // In scan mode the scanned value never reaches the search query; the result decides
        // between navigating, creating or reporting an error.
        if (_uiState.value.isScanMode) {
            viewModelScope.launch {
                when (val result = handleBarcodeScanned(scannedValue)) {
                    is ScanResult.NewItem -> {
                        completeScan()
                        checkItemLimitForBarcodeScan(result.barcode)
                    }

                    is ScanResult.ExistingItemWithQuantity -> {
                    }

                    is ScanResult.ExistingItemNoQuantity -> {
                        completeScan()
                        _events.emit(ItemsEvent.NavigateToItemDetails(result.item.item.id, collectionId))
                    }

                    is ScanResult.Error -> {
                        completeScan()
                        _events.emit(ItemsEvent.ShowToastMessage(result.message))
                    }
                }
            }
            // Without this return the scanned value would also be applied as a search query after
            // the scan handling is launched.
            return
        }
        updateSearchQuery(scannedValue)
    }

    fun toggleSectionExpanded(groupKey: String) {
        val currentState = _uiState.value
        val updatedSections =
            currentState.groupedSections.map { section ->
                if (section.groupKey == groupKey) {
                    // Only sections whose key matches are toggled; the rest are kept as they are.
                    section.copy(isExpanded = !section.isExpanded)
                } else {
                    section
                }
            }
        _uiState.value = _uiState.value.copy(groupedSections = updatedSections)
    }

    // Group event handlers
    private fun onGroupingChanged(fieldId: String) {
        // The new fieldId must be in state before applyGrouping runs, because applyGrouping reads
        // it from _uiState.
        _uiState.value = _uiState.value.copy(groupConfig = GroupConfig(fieldId = fieldId))
        viewModelScope.launch { applyGrouping() }
    }

    fun clearGrouping() {
        // Only the stored grouping is cleared here; _uiState is not changed by this call.
        viewModelScope.launch { groupingStateManager.setGrouping(collectionId, null) }
    }

    private suspend fun applyGrouping() {
        // Until fields are loaded, grouping is skipped and the state stays unchanged.
        val fields = _uiState.value.fields ?: return
        val groupByFieldId = _uiState.value.groupConfig.fieldId
        val noValueLabel = getString(R.string.group_no_value)
        val groupedResult =
            itemsGroupingManager.groupItems(
                allItemsWithAllFields,
                groupByFieldId,
                fields,
                noValueLabel,
            )
        // Filter field values in sections based on visible fields preferences
        val filteredSections = filterFieldValuesInSections(groupedResult.sections, collectionId)
        _uiState.value =
            _uiState.value.copy(
                groupConfig =
                    if (groupedResult.isGrouped) {
                        _uiState.value.groupConfig.copy(
                            groupByFieldLabel = groupedResult.groupFieldLabel,
                        )
                    } else {
                        // When the result is not grouped, the config is reset, which also drops
                        // the requested fieldId.
                        GroupConfig()
                    },
                groupedSections = filteredSections,
                isGrouped = groupedResult.isGrouped,
            )
    }

    /**
     * Filter field values within grouped sections based on visible fields preferences.
     * This ensures that only visible fields show field values in grouped item cards.
     *
     * @param sections The list of grouped sections to filter
     * @param collectionId The collection ID to get visible fields for
     * @return The filtered sections with only visible field values displayed
     */
    private suspend fun filterFieldValuesInSections(
        sections: List<GroupSection>,
        collectionId: String,
    ): List<GroupSection> {
        val viewType = _uiState.value.viewType
        return when (val visibleFieldsResult = getVisibleFieldsUseCase(collectionId, viewType)) {
            is Result.Success -> {
                val visibleFieldIds = visibleFieldsResult.data.toSet()
                // An empty visible set means no restriction, so every field value is kept rather
                // than hiding all of them.
                if (visibleFieldIds.isEmpty()) {
                    // No specific visibility restrictions - return all field values
                    sections
                } else {
                    // Filter field values in each section
                    sections.map { section ->
                        section.copy(
                            items = section.items.map { itemWithFieldValues ->
                                itemWithFieldValues.copy(
                                    fieldValues = itemWithFieldValues.fieldValues.filter { fieldValue ->
                                        visibleFieldIds.contains(fieldValue.fieldId)
                                    },
                                )
                            },
                        )
                    }
                }
            }
            is Result.Error -> {
                // On error, keep all field values visible
                sections
            }
        }
    }
}
