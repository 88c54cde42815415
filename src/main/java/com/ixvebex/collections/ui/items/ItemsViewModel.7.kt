package com.ixvebex.collections.ui.items

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.data.model.field.Field
import com.ixvebex.collections.core.data.repositories.GridConfig
import com.ixvebex.collections.core.data.repositories.ViewConfig
import com.ixvebex.collections.core.data.usecases.collectionpreferences.GetViewConfigUseCase
import com.ixvebex.collections.core.data.usecases.collectionpreferences.GetVisibleFieldsUseCase
import com.ixvebex.collections.core.data.usecases.collectionpreferences.UpdateViewConfigUseCase
import com.ixvebex.collections.core.data.usecases.items.DeleteItemsUseCase
import com.ixvebex.collections.core.data.usecases.items.UpdateItemActiveUseCase
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class ItemsViewModel(
    private val savedStateHandle: SavedStateHandle,
    private val updateItemActiveUseCase: UpdateItemActiveUseCase,
    private val deleteItemsUseCase: DeleteItemsUseCase,
    private val getViewConfigUseCase: GetViewConfigUseCase,
    private val updateViewConfigUseCase: UpdateViewConfigUseCase,
    private val getVisibleFieldsUseCase: GetVisibleFieldsUseCase
) : ViewModel() {

    /**
     * A missing argument yields an empty id, and the empty-id checks below then keep view-config
     * changes in memory only without persisting them.
     */
    private val collectionId: String = savedStateHandle.get<String>("collectionId") ?: ""

    private val _uiState = MutableStateFlow(ItemsState())
    /**
     * The UI state changes at once, while persisting happens later. The stored config is read
     * fresh so that only gridConfig is replaced and its other settings are kept.
     */
    fun updateGridViewConfig(config: GridConfig) {
        _uiState.value = _uiState.value.copy(gridConfig = config)
        if (collectionId.isNotEmpty()) {
            viewModelScope.launch {
                val currentConfig = getCurrentViewConfig(collectionId)
                updateViewConfigUseCase(
                    collectionId = collectionId,
                    viewConfig = currentConfig.copy(gridConfig = config)
                )
            }
        }
    }

    /**
     * This follows the same read-then-copy pattern as updateGridViewConfig, so the stored
     * gridConfig is kept.
     */
    fun updateShowFieldLabels(show: Boolean) {
        _uiState.value = _uiState.value.copy(showFieldLabels = show)
        if (collectionId.isNotEmpty()) {
            viewModelScope.launch {
                val currentConfig = getCurrentViewConfig(collectionId)
                updateViewConfigUseCase(
                    collectionId = collectionId,
                    viewConfig = currentConfig.copy(showFieldLabels = show)
                )
            }
        }
    }

    /**
     * A failed read falls back to defaults. A later write then saves those defaults for every
     * field except the one being changed.
     */
    private suspend fun getCurrentViewConfig(collectionId: String): ViewConfig {
        return when (val result = getViewConfigUseCase(collectionId)) {
            is Result.Success -> result.data
            is Result.Error -> ViewConfig() // Default fallback
        }
    }

    /**
     * Load visible fields for the current collection and view type
     */
    private suspend fun loadVisibleFields(collectionId: String, fields: List<Field>) {
        // Visible fields are stored per view type, so this reads whichever viewType is current at
        // call time.
        val viewType = _uiState.value.viewType
        val visibleFieldsResult = getVisibleFieldsUseCase(collectionId, viewType)
                
        when (visibleFieldsResult) {
            is Result.Success -> {
                val visibleFieldIds = visibleFieldsResult.data.toSet()
                // Result order follows `fields`, not the stored id list. Stored ids with no
                // matching field are dropped.
                val visibleFieldInfos = fields.filter { field ->
                    visibleFieldIds.contains(field.id)
                }.map { field ->
                    VisibleFieldInfo(
                        fieldId = field.id,
                        label = field.fieldSpecs.label,
                        fieldType = field.fieldSpecs.fieldType
                    )
                }
                
                _uiState.value = _uiState.value.copy(visibleFields = visibleFieldInfos)
                
            }
            is Result.Error -> {
                // If error loading visible fields, clear the visible fields
                _uiState.value = _uiState.value.copy(visibleFields = emptyList())
            }
        }
    }

    fun toggleItemSelection(itemId: String) {
        val currentSelected = _uiState.value.selectedItemIds
        // Tapping an item that is already selected deselects it. Emptying the set leaves selection
        // mode.
        val newSelected = if (currentSelected.contains(itemId)) {
            currentSelected - itemId
        } else {
            currentSelected + itemId
        }
        _uiState.value = _uiState.value.copy(
            selectedItemIds = newSelected,
            isSelectionMode = newSelected.isNotEmpty()
        )
    }

    fun startItemSelection(itemId: String) {
        _uiState.value = _uiState.value.copy(
            selectedItemIds = setOf(itemId),
            isSelectionMode = true
        )
    }

    fun stopItemSelection() {
        _uiState.value = _uiState.value.copy(
            selectedItemIds = emptySet(),
            isSelectionMode = false
        )
    }

    fun selectAll() {
        // With no items, the set is empty and selection mode turns off.
        val allSelected = _uiState.value.items.map { it.id }.toSet()
        _uiState.value = _uiState.value.copy(
            selectedItemIds = allSelected,
            isSelectionMode = allSelected.isNotEmpty()
        )
    }

    fun deleteSelectedItems() {
        // The ids are copied before launching, so selection changes made during the delete do not
        // alter what is deleted.
        val selectedIds = _uiState.value.selectedItemIds.toList()
        if (selectedIds.isEmpty()) return

        viewModelScope.launch {
            val result = deleteItemsUseCase(selectedIds)
            when (result) {
                is Result.Success -> {
                    stopItemSelection()
                    loadCollectionItems(forceRefresh = true)
                }
                is Result.Error -> {
                    _uiState.value = _uiState.value.copy(
                        errorMessage = result.exception.message
                    )
                }
            }
        }
    }

    fun markSelectedItemsActive() {
        val selectedIds = _uiState.value.selectedItemIds.toList()
        if (selectedIds.isEmpty()) return

        viewModelScope.launch {
            // The result is not checked here. The selection is cleared and the items reloaded in
            // either case.
            updateItemActiveUseCase(selectedIds, true)
            stopItemSelection()
            loadCollectionItems(forceRefresh = true)
        }
    }

}
