/*
 * Keeps the state of a screen for editing one collection's fields in a single StateFlow, and every
 * change copies the current FieldsUiState through updateState. loadCollectionFields records the
 * collection id that quick-field creation and the reloads after a delete reuse, then fills in the
 * fields, the quick fields and the explanation flag. Dragging only reorders the list in memory;
 * the order is written out by saveFieldOrder, or just before a quick field is created. A delete
 * first checks the field and then either deletes at once or shows a confirmation dialog, keeping
 * the pending id in state.
 */
package com.ixvebex.collections.ui.fields

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixvebex.collections.appScope
import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.data.errors.GeneralError
import com.ixvebex.collections.core.data.model.field.FieldSpecs
import com.ixvebex.collections.core.data.providers.QuickFieldProvider
import com.ixvebex.collections.core.data.repositories.PreferencesManager
import com.ixvebex.collections.core.data.usecases.fields.CanDeleteFieldUseCase
import com.ixvebex.collections.core.data.usecases.fields.CreateFieldUseCase
import com.ixvebex.collections.core.data.usecases.fields.DeleteFieldUseCase
import com.ixvebex.collections.core.data.usecases.fields.GetFieldsUseCase
import com.ixvebex.collections.core.data.usecases.fields.UpdateFieldOrderUseCase
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class FieldsViewModel(
    private val getFieldsUseCase: GetFieldsUseCase,
    private val createFieldUseCase: CreateFieldUseCase,
    private val canDeleteFieldUseCase: CanDeleteFieldUseCase,
    private val deleteFieldUseCase: DeleteFieldUseCase,
    private val updateFieldOrderUseCase: UpdateFieldOrderUseCase,
    private val quickFieldProvider: QuickFieldProvider,
    private val preferencesManager: PreferencesManager
) : ViewModel() {

    private val _uiState = MutableStateFlow(FieldsUiState())
    val uiState: StateFlow<FieldsUiState> = _uiState.asStateFlow()

    private var currentCollectionId: String = ""

    fun loadCollectionFields(collectionId: String) {
        currentCollectionId = collectionId
        viewModelScope.launch {
            updateState { it.copy(isLoading = true, errorMessage = null) }

            // The explanation flag is set before the fields are fetched, so it can show while
            // loading is still in progress.
            val hasSeenExplanation = preferencesManager.hasSeenFieldsExplanation()
            updateState { it.copy(showExplanation = !hasSeenExplanation) }

            when (val result = getFieldsUseCase(collectionId)) {
                is Result.Success -> {
                    updateState { it.copy(isLoading = false, fields = result.data, errorMessage = null) }
                    // This has to follow the fields update, because updateQuickFields reads the
                    // fields from the current state.
                    updateQuickFields()
                }
                is Result.Error -> updateState { it.copy(isLoading = false, errorMessage = getErrorMessage(result.exception)) }
            }
        }
    }

    fun reorderFields(fromIndex: Int, toIndex: Int) {
        val currentFields = _uiState.value.fields.toMutableList()
        // Both indices are checked against the list size before anything is removed. For [A, B, C]
        // with (0, 2), A is removed to give [B, C] and inserted at 2 to give [B, C, A].
        if (fromIndex < currentFields.size && toIndex < currentFields.size) {
            val item = currentFields.removeAt(fromIndex)
            currentFields.add(toIndex, item)
            updateState { it.copy(fields = currentFields) }
        }
    }

    fun saveFieldOrder() {
        // This runs in appScope rather than viewModelScope, so clearing this ViewModel does not
        // cancel the save.
        appScope.launch {
            persistFieldOrder()
        }
    }

    private suspend fun persistFieldOrder() {
        // The save writes whatever order is in state at that moment, and an empty list makes no
        // call.
        val fieldsToUpdate = _uiState.value.fields
        if (fieldsToUpdate.isNotEmpty()) {
            updateFieldOrderUseCase(fieldsToUpdate)
        }
    }

    fun openDrawer() { updateState { it.copy(isDrawerOpen = true) } }
    fun closeDrawer() { updateState { it.copy(isDrawerOpen = false) } }

    fun onQuickFieldClick(fieldSpecs: FieldSpecs) {
        // Clicks are ignored until loadCollectionFields has recorded a collection id.
        if (currentCollectionId.isEmpty()) return
        viewModelScope.launch {
            // FIRST save any drag-and-drop order changes
            // to prevent them from being overwritten by the reload.
            persistFieldOrder()

            val result = createFieldUseCase(
                collectionId = currentCollectionId,
                label = fieldSpecs.label,
                fieldType = fieldSpecs.fieldType,
                fieldAttributes = fieldSpecs.fieldAttributes,
                required = fieldSpecs.required,
                systemKey = fieldSpecs.systemKey
            )
            when (result) {
                is Result.Success -> {
                    // The reload starts its own coroutine, so the drawer closes without waiting
                    // for the fields to return.
                    loadCollectionFields(currentCollectionId)
                    closeDrawer()
                }
                is Result.Error -> updateState { it.copy(errorMessage = getErrorMessage(result.exception)) }
            }
        }
    }

    fun tryToDeleteField(fieldId: String) {
        // The id is stored first because deleteField reads it from state and takes no argument.
        updateState { it.copy(fieldToDelete = fieldId) }
        viewModelScope.launch {
            val canDelete = canDeleteFieldUseCase(fieldId)
            when (canDelete) {
                is Result.Success -> if (canDelete.data) deleteField() else updateState { it.copy(showDeleteDialog = true, fieldToDelete = fieldId) }
                is Result.Error -> updateState { it.copy(errorMessage = getErrorMessage(canDelete.exception)) }
            }
        }
    }

    fun deleteField() {
        val fieldId = uiState.value.fieldToDelete
        if (!fieldId.isNullOrBlank()) {
            viewModelScope.launch {
                when (val result = deleteFieldUseCase(fieldId)) {
                    is Result.Success -> loadCollectionFields(currentCollectionId)
                    is Result.Error -> updateState { it.copy(errorMessage = getErrorMessage(result.exception)) }
                }
                // This runs after both success and failure, and the reload launched above is not
                // awaited.
                updateState { it.copy(showDeleteDialog = false, fieldToDelete = null) }
            }
        }
    }

    fun cancelDelete() { updateState { it.copy(showDeleteDialog = false, fieldToDelete = null) } }

    // Marks the explanation as seen
    fun dismissExplanation() {
        // The seen flag is saved before the banner is hidden, so later loads keep it hidden.
        viewModelScope.launch {
            preferencesManager.setHasSeenFieldsExplanation(true)
            updateState { it.copy(showExplanation = false) }
        }
    }

    private fun updateQuickFields() {
        val quickFields = quickFieldProvider.getQuickFields(_uiState.value.fields)
        updateState { it.copy(quickFields = quickFields) }
    }

    /**
     * The lambda gets the current state and returns the replacement, which the flow then emits.
     */
    private fun updateState(update: (FieldsUiState) -> FieldsUiState) { _uiState.value = update(_uiState.value) }
    /**
     * Known GeneralError cases get fixed texts, and any other error adds its own message to a
     * generic text.
     */
    private fun getErrorMessage(throwable: Throwable): String {
        return when (throwable) {
            is GeneralError.UserNotAuthenticated -> "User not authenticated"
            is GeneralError.NetworkError -> "Network error. Please check your connection."
            else -> "An unexpected error occurred: ${throwable.message}"
        }
    }

    /**
     * Calls onAllowed right away, with no condition.
     */
    fun checkFieldLimit(onAllowed: () -> Unit) { onAllowed() }
}
