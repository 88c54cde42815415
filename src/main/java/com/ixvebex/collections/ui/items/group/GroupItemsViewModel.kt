package com.ixvebex.collections.ui.items.group

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.data.model.field.isGroupable
import com.ixvebex.collections.core.data.statemanager.GroupingStateManager
import com.ixvebex.collections.core.data.usecases.fields.GetFieldsUseCase

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * ViewModel for grouping items.
 *
 * Responsibilities:
 * - Load groupable fields for the current collection
 * - Track current grouping
 * - Apply new grouping selection
 */
class GroupItemsViewModel(
    private val getFieldsUseCase: GetFieldsUseCase,
    private val groupingStateManager: GroupingStateManager
) : ViewModel() {

    private val _uiState = MutableStateFlow(GroupItemsUiState())
    val uiState: StateFlow<GroupItemsUiState> = _uiState.asStateFlow()

    /**
     * Load groupable fields for the given collection.
     *
     * Filters fields to only include groupable ones.
     * Marks the currently selected field.
     *
     * @param collectionId The ID of the collection to load fields for
     */
    fun loadGroupableFields(collectionId: String) {
        // Each call starts its own coroutine. If two loads overlap, whichever finishes last sets
        // the state.
        viewModelScope.launch {
            // The previous error is cleared here, so a stale message is not shown while the new
            // load runs.
            _uiState.value = _uiState.value.copy(isLoading = true, error = null)

            // Get current grouping
            val currentGroupFieldId = groupingStateManager.getGrouping(collectionId)

            // Get fields for this collection
            when (val result = getFieldsUseCase(collectionId)) {
                is Result.Success -> {
                    val fields = result.data

                    // Filter to groupable fields only
                    val groupableFields = fields.filter { field ->
                        field.isGroupable
                    }.map { field ->
                        GroupableFieldInfo(
                            fieldId = field.id,
                            fieldLabel = field.fieldSpecs.label,
                            isSelected = field.id == currentGroupFieldId
                        )
                    }

                    // isSelected is fixed at load time. applyGrouping does not change this state,
                    // so the flags only reflect a new choice after another load.
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        groupableFields = groupableFields,
                        currentGroupFieldId = currentGroupFieldId,
                        error = null
                    )
                }
                is Result.Error -> {
                    result.exception.printStackTrace()
                    // groupableFields and currentGroupFieldId keep their previous values on
                    // failure. The error can be null if the exception has no message.
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        error = result.exception.message
                    )
                }
            }
        }
    }

    /**
     * Apply grouping to the collection.
     *
     * Saves the grouping preference via GroupingStateManager.
     *
     * @param collectionId The collection ID
     * @param fieldId The field to group by, or null
     */
    fun applyGrouping(collectionId: String, fieldId: String?) {
        // The save runs in viewModelScope, so it is cancelled if the ViewModel is cleared first.
        viewModelScope.launch {
            // A null fieldId is passed on unchanged.
            groupingStateManager.setGrouping(collectionId, fieldId)
        }
    }
}
