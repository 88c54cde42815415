/*
 * Holds the editable sort fields of one collection in a StateFlow, filled by the get use case and
 * written back by the update use case. Direction changes and reorders only edit that in-memory
 * list and set hasUnsavedChanges. saveSortConfig persists the list and clears the flag. Back
 * navigation reads the flag to either show the discard dialog or leave at once, and confirming a
 * discard clears both flags before leaving.
 */
package com.ixvebex.collections.ui.items.sort

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixvebex.collections.appScope
import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.data.model.SortConfig
import com.ixvebex.collections.core.data.model.SortDirection
import com.ixvebex.collections.core.data.model.SortField
import com.ixvebex.collections.core.data.usecases.collectionpreferences.GetSortConfigUseCase
import com.ixvebex.collections.core.data.usecases.collectionpreferences.UpdateSortConfigUseCase
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class SortConfigurationViewModel(
    private val getSortConfigUseCase: GetSortConfigUseCase,
    private val updateSortConfigUseCase: UpdateSortConfigUseCase
) : ViewModel() {
    private val _uiState = MutableStateFlow(SortItemsUiState())
    val uiState: StateFlow<SortItemsUiState> = _uiState.asStateFlow()

    fun loadCollectionFields(collectionId: String) {
        viewModelScope.launch {
            // Clearing the old error here stops a retry from still showing the previous failure
            // while it loads.
            _uiState.value = _uiState.value.copy(isLoading = true, error = null)
            val result = getSortConfigUseCase(collectionId)
            when (result) {
                is Result.Success -> {
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        sortFields = result.data,
                        error = null
                    )
                }
                is Result.Error -> {
                    // On failure sortFields keeps whatever it held before; only loading stops and
                    // a fixed message is set.
                    result.exception.printStackTrace()
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        error = "Failed to load fields"
                    )
                }
            }
        }
    }

    /**
     * Only fields with a matching fieldId change, but the state is marked unsaved even if nothing
     * matched.
     */
    fun updateSortDirection(fieldId: String, direction: SortDirection) {
        _uiState.value = _uiState.value.copy(
            sortFields = _uiState.value.sortFields.map { field ->
                if (field.fieldId == fieldId) field.copy(sortDirection = direction)
                else field
            },
            hasUnsavedChanges = true
        )
    }

    fun reorderFields(fromIndex: Int, toIndex: Int) {
        val updatedList = _uiState.value.sortFields.toMutableList()
        // An index equal to the size is rejected. For example, with [A, B, C], reorderFields(0, 2)
        // removes A to get [B, C], then inserts it at 2 to get [B, C, A].
        if (fromIndex >= updatedList.size || toIndex >= updatedList.size) return

        val item = updatedList.removeAt(fromIndex)
        updatedList.add(toIndex, item)

        _uiState.value = _uiState.value.copy(
            sortFields = updatedList,
            hasUnsavedChanges = true
        )
    }

    fun getSortConfig(): SortConfig {
        return SortConfig(_uiState.value.sortFields)
    }
    fun saveSortConfig(collectionId: String, onComplete: (() -> Unit)? = null) {
        // Launched in appScope rather than viewModelScope, so the save is not cancelled along with
        // this ViewModel.
        appScope.launch {
            // The list is read when the coroutine runs, so edits made before then are included.
            val currentSortConfig = getSortConfig()
            updateSortConfigUseCase(collectionId, currentSortConfig)
            _uiState.value = _uiState.value.copy(hasUnsavedChanges = false)
            onComplete?.invoke()
        }
    }

    // Dialog control methods
    fun showDiscardDialog() {
        _uiState.value = _uiState.value.copy(showDiscardDialog = true)
    }

    fun hideDiscardDialog() {
        _uiState.value = _uiState.value.copy(showDiscardDialog = false)
    }

    // Navigation handling
    fun confirmDiscardChanges(onNavigateBack: () -> Unit) {
        // Clearing the flag first means a later back press goes straight through instead of
        // showing the dialog again.
        _uiState.value = _uiState.value.copy(
            hasUnsavedChanges = false,
            showDiscardDialog = false
        )
        onNavigateBack()
    }

    fun handleBackNavigation(onNavigateBack: () -> Unit) {
        if (_uiState.value.hasUnsavedChanges) {
            showDiscardDialog()
        } else {
            onNavigateBack()
        }
    }
}
