/*
 * Backs a screen that creates or edits one dropdown option of a field, exposing the form as a
 * StateFlow the UI observes. initializeOption must run first: it stores the option, field and
 * collection ids, resets the form and, for an existing option, loads it from the repository in a
 * coroutine, keeping the loaded record as the baseline for change checks. The edit methods copy
 * single values into the state, handleBackNavigation either leaves or raises the discard dialog
 * based on hasUnsavedChanges, and saveOption checks the label and then calls the create or update
 * use case. All state writes go through updateState.
 */
package com.ixvebex.collections.ui.field.dropdown

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixvebex.collections.R
import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.data.analytics.AppAnalytics
import com.ixvebex.collections.core.data.model.field.Dropdown
import com.ixvebex.collections.core.data.repositories.DropdownRepository
import com.ixvebex.collections.core.data.usecases.dropdown.CreateDropdownUseCase
import com.ixvebex.collections.core.data.usecases.dropdown.UpdateDropdownUseCase
import com.ixvebex.collections.core.utils.getString
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class DropdownEditorViewModel(
    private val createDropdownUseCase: CreateDropdownUseCase,
    private val updateDropdownUseCase: UpdateDropdownUseCase,
    private val dropdownRepository: DropdownRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow(FieldOptionEditUiState())
    val uiState: StateFlow<FieldOptionEditUiState> = _uiState.asStateFlow()

    /**
     * A null id means create mode and a non-null id means edit mode, both here and in
     * hasUnsavedChanges and saveOption.
     */
    private var optionId: String? = null
    private var fieldId: String = ""
    private var collectionId: String = ""
    /**
     * Record as loaded from the repository, and null until loading finishes or if no record
     * exists; it is the baseline for hasUnsavedChanges and supplies the sortIndex kept on update.
     */
    private var originalOption: Dropdown? = null

    fun initializeOption(optionId: String?, fieldId: String, collectionId: String) {
        this.optionId = optionId
        this.fieldId = fieldId
        this.collectionId = collectionId

        // Reset the state completely when initializing
        _uiState.value = FieldOptionEditUiState()

        if (optionId != null) {
            // Existing option - switch to edit mode and load it
            updateState { it.copy(isEditMode = true) }
            // The load runs in a coroutine, so this returns before any data arrives while
            // isEditMode is already true.
            loadExistingOption(optionId)
        } else {
            // Creating new option
            updateState {
                it.copy(
                    color = null,
                    isEditMode = false,
                    isLabelValid = true
                )
            }
        }
    }

    private fun loadExistingOption(optionId: String) {
        viewModelScope.launch {
            // The error is cleared before the fetch so that a message from an earlier attempt is
            // not shown while loading.
            updateState { it.copy(isLoading = true, error = null) }

            try {
                val option = dropdownRepository.getDropdownById(optionId)
                // This is stored even when null, so a missing option later makes hasUnsavedChanges
                // return true and saveOption stop with "Option not found".
                originalOption = option

                if (option != null) {
                    updateState {
                        it.copy(
                            label = option.label,
                            color = option.color,
                            isDefault = option.isDefault,
                            isLoading = false,
                            error = null,
                            isLabelValid = true
                        )
                    }
                } else {
                    updateState {
                        it.copy(
                            isLoading = false,
                            error = "Option not found"
                        )
                    }
                }
            } catch (e: Exception) {
                // Any exception from the repository becomes a visible error built from its
                // message, and loading is switched off.
                updateState {
                    it.copy(
                        isLoading = false,
                        error = "Failed to load option: ${e.message}"
                    )
                }
            }
        }
    }

    fun updateLabel(label: String) {
        // Validity is recomputed on every edit, so a label of only spaces is marked invalid; each
        // edit also clears the current error.
        updateState { it.copy(label = label, error = null, isLabelValid = label.isNotBlank()) }
    }

    fun updateColor(color: String?) {
        updateState { it.copy(color = color) }
    }

    fun updateIsDefault(isDefault: Boolean) {
        updateState { it.copy(isDefault = isDefault) }
    }

    /**
     * Has no suspension point of its own and reads the current state once.
     */
    suspend fun hasUnsavedChanges(): Boolean {
        val currentState = _uiState.value
        return if (optionId == null) {
            // New option - check if label has content
            currentState.label.isNotBlank()
        } else {
            // Existing option - compare with original
            val original = originalOption
            // A null baseline counts as changed, so backing out while loading or after a failed
            // load asks before discarding. Example: an original "Red" against a current "Red "
            // differs, so the result is true.
            original == null ||
                    original.label != currentState.label ||
                    original.color != currentState.color ||
                    original.isDefault != currentState.isDefault
        }
    }

    fun showDiscardDialog() {
        updateState { it.copy(showDiscardDialog = true) }
    }

    fun hideDiscardDialog() {
        updateState { it.copy(showDiscardDialog = false) }
    }

    /**
     * The check runs in viewModelScope, so onNavigateBack is invoked from that coroutine and not
     * before this returns.
     */
    fun handleBackNavigation(onNavigateBack: () -> Unit) {
        viewModelScope.launch {
            if (hasUnsavedChanges()) {
                showDiscardDialog()
            } else {
                onNavigateBack()
            }
        }
    }

    fun confirmDiscardChanges(onNavigateBack: () -> Unit) {
        // The dialog flag is cleared first so it is not left set in the state if the screen stays
        // alive.
        hideDiscardDialog()
        onNavigateBack()
    }

    fun saveOption(onSaveComplete: () -> Unit) {
        viewModelScope.launch {
            val currentState = _uiState.value

            // Validate label is not empty
            if (currentState.label.isBlank()) {
                // Only the error is set here; isLoading is never raised, so the form stays
                // editable.
                updateState {
                    it.copy(error = getString(R.string.error_label_empty))
                }
                return@launch
            }

            updateState { it.copy(isLoading = true, error = null) }

            if (optionId == null) {
                // Create new option
                val sortIndex = dropdownRepository.getDropDowns(fieldId).size
                // sortIndex is the field's current number of options, so with three existing
                // options the new one gets 3 and is placed after them.
                val createResult = createDropdownUseCase(
                    fieldId = fieldId,
                    label = currentState.label,
                    collectionId = collectionId,
                    color = currentState.color,
                    sortIndex = sortIndex,
                    isDefault = currentState.isDefault
                )

                when (createResult) {
                    is Result.Success -> {
                        // The analytics event fires only for successful creation, not for updates.
                        AppAnalytics.signal("add_new_dropdown_item")
                        updateState {
                            it.copy(
                                isLoading = false,
                                error = null
                            )
                        }
                        // The callback runs only after loading has been switched off and only on
                        // success; on error the user stays on the form.
                        onSaveComplete()
                    }

                    is Result.Error -> {
                        updateState {
                            it.copy(
                                isLoading = false,
                                error = "Failed to create option: ${createResult.exception.message}"
                            )
                        }
                    }
                }
            } else {
                // Update existing option
                val original = originalOption ?: run {
                    // Saving an edit needs the loaded record for its sortIndex, so without it the
                    // save stops and shows an error.
                    updateState { it.copy(isLoading = false, error = "Option not found") }
                    return@launch
                }
                // The original sortIndex is passed through, so editing never changes the option's
                // position. optionId was checked to be non-null by the enclosing branch.
                val updateResult = updateDropdownUseCase(
                    id = optionId!!,
                    fieldId = fieldId,
                    label = currentState.label,
                    color = currentState.color,
                    sortIndex = original.sortIndex,
                    isDefault = currentState.isDefault
                )

                when (updateResult) {
                    is Result.Success -> {
                        updateState {
                            it.copy(
                                isLoading = false,
                                error = null
                            )
                        }
                        onSaveComplete()
                    }

                    is Result.Error -> {
                        updateState {
                            it.copy(
                                isLoading = false,
                                error = "Failed to update option: ${updateResult.exception.message}"
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Each write replaces the whole state value with a copy built from the value read just before.
     */
    private fun updateState(block: (FieldOptionEditUiState) -> FieldOptionEditUiState) {
        _uiState.value = block(_uiState.value)
    }
}
