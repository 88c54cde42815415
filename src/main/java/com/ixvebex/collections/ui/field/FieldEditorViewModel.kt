/*
 * Drives a screen that creates or edits one collection field: its label, type, attributes,
 * required flag and dropdown options. init stores the route ids in SavedStateHandle, and the
 * stored field id decides the mode; EDIT loads the field and its options, while NEW records a
 * baseline snapshot. Every UI change goes through updateState into one StateFlow, and one-shot
 * toasts and navigation go out through a SharedFlow. Saving calls the create or update use case; a
 * successful create stores the new id and switches to EDIT, so later saves and option creation
 * work on that field. Unsaved-change checks compare against the baseline in NEW and ask the
 * equality use case in EDIT.
 */
package com.ixvebex.collections.ui.field

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixvebex.collections.R
import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.data.analytics.AppAnalytics
import com.ixvebex.collections.core.data.errors.GeneralError
import com.ixvebex.collections.core.data.model.field.Dropdown
import com.ixvebex.collections.core.data.model.field.types.FieldAttributes
import com.ixvebex.collections.core.data.model.field.types.FieldType
import com.ixvebex.collections.core.data.model.field.types.FieldTypeBarcode
import com.ixvebex.collections.core.data.model.field.types.FieldTypeBoolean
import com.ixvebex.collections.core.data.model.field.types.FieldTypeCurrency
import com.ixvebex.collections.core.data.model.field.types.FieldTypeDate
import com.ixvebex.collections.core.data.model.field.types.FieldTypeDropDown
import com.ixvebex.collections.core.data.model.field.types.FieldTypeHyperlink
import com.ixvebex.collections.core.data.model.field.types.FieldTypeNumber
import com.ixvebex.collections.core.data.model.field.types.FieldTypeQuantity
import com.ixvebex.collections.core.data.model.field.types.FieldTypeRating
import com.ixvebex.collections.core.data.model.field.types.FieldTypeText
import com.ixvebex.collections.core.data.usecases.dropdown.CheckDropdownHasValuesUseCase
import com.ixvebex.collections.core.data.usecases.dropdown.DeleteDropdownUseCase
import com.ixvebex.collections.core.data.usecases.dropdown.GetDropdownUseCase
import com.ixvebex.collections.core.data.usecases.dropdown.UpdateDropdownOrderUseCase
import com.ixvebex.collections.core.data.usecases.fields.CreateFieldUseCase
import com.ixvebex.collections.core.data.usecases.fields.GetFieldByIdUseCase
import com.ixvebex.collections.core.data.usecases.fields.IsFieldEqualUseCase
import com.ixvebex.collections.core.data.usecases.fields.UpdateFieldUseCase
import com.ixvebex.collections.core.restrictions.RestrictionManager
import com.ixvebex.collections.core.restrictions.RestrictionType
import com.ixvebex.collections.core.utils.getString
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * All reads and writes go through the injected use cases, and savedStateHandle holds both ids so
 * they survive process recreation along with the ViewModel's saved state.
 */
class FieldEditorViewModel(
    private val getFieldByIdUseCase: GetFieldByIdUseCase,
    private val isFieldEqualUseCase: IsFieldEqualUseCase,
    private val getDropdownUseCase: GetDropdownUseCase,
    private val checkDropdownHasValuesUseCase: CheckDropdownHasValuesUseCase,
    private val deleteDropdownUseCase: DeleteDropdownUseCase,
    private val updateFieldUseCase: UpdateFieldUseCase,
    private val createFieldUseCase: CreateFieldUseCase,
    private val updateDropdownOrderUseCase: UpdateDropdownOrderUseCase,
    private val restrictionManager: RestrictionManager,
    private val savedStateHandle: SavedStateHandle
) : ViewModel() {

    companion object {
        /**
         * Keys into savedStateHandle, read through the fieldId and collectionId getters so each
         * access sees the latest stored value, such as the id written after a create.
         */
        private const val KEY_FIELD_ID = "field_id"
        private const val KEY_COLLECTION_ID = "collection_id"
    }

    /**
     * The single mutable screen state; every change goes through updateState so the public uiState
     * only ever sees whole copies.
     */
    private val _uiState = MutableStateFlow(FieldEditUiState())
    val uiState: StateFlow<FieldEditUiState> = _uiState.asStateFlow()

    // Track initial state for NEW mode to detect changes
    private var baselineNew: FieldEditUiState? = null

    // Derive mode from fieldId - single source of truth
    private val fieldId: String get() = savedStateHandle.get<String>(KEY_FIELD_ID) ?: ""

    /**
     * Falls back to an empty string when absent, and that value is passed to the create and update
     * use cases unchanged.
     */
    private val collectionId: String get() = savedStateHandle.get<String>(KEY_COLLECTION_ID) ?: ""

    // Events for one-time actions
    private val _events = MutableSharedFlow<FieldEditEvent>()
    /**
     * With no replay and no buffer, an event emitted while nothing collects is dropped, and emit
     * suspends until active collectors have taken it.
     */
    val events: SharedFlow<FieldEditEvent> = _events.asSharedFlow()

    /**
     * The restriction manager's live Pro state.
     */
    val isPro = restrictionManager.isPro

    /**
     * Initialize the ViewModel with route arguments
     * This should be called once when the ViewModel is first created
     */
    fun init(
        argName: String,
        argFieldId: String,
        argCollectionId: String
    ) {
        // Store navigation args into SavedStateHandle (primary data store)
        if (savedStateHandle.get<String>(KEY_FIELD_ID)?.isEmpty() != false && argFieldId.isNotEmpty()) {
            // Writes only when the stored id is null or empty and the argument is non-empty, so a
            // restored id wins over the route argument; for example, a stored "abc" with a route
            // id of "" stays "abc".
            savedStateHandle[KEY_FIELD_ID] = argFieldId
        }
        // Same rule as the field id: a restored collection id is kept and an empty argument never
        // overwrites anything.
        if (savedStateHandle.get<String>(KEY_COLLECTION_ID)?.isEmpty() != false && argCollectionId.isNotEmpty()) {
            savedStateHandle[KEY_COLLECTION_ID] = argCollectionId
        }

        // Determine mode from derived fieldId
        val mode = if (fieldId.isNotEmpty()) FieldEditMode.EDIT else FieldEditMode.NEW

        // Because the mode comes from the stored id, a field created earlier and restored after
        // recreation reopens in EDIT and is reloaded from storage.
        if (mode == FieldEditMode.EDIT) {
            updateState { copy(mode = FieldEditMode.EDIT) }
            loadExistingField(fieldId)
        } else {
            // NEW mode pre-fills the label from argName, and the baseline is taken after this
            // update, so only the user's later edits count as changes.
            updateState {
                copy(
                    fieldLabel = argName,
                    mode = FieldEditMode.NEW
                )
            }
            // Set baseline for NEW mode to track changes
            baselineNew = _uiState.value
        }
    }

    private fun loadExistingField(fieldId: String) {
        // Loading runs in viewModelScope and sets isLoading first, so the screen can show progress
        // until the one final state update.
        viewModelScope.launch {
            updateState { copy(isLoading = true, errorMessage = null) }

            // A success that carries a null field is treated as not found rather than as an error
            // from the use case.
            when (val result = getFieldByIdUseCase(fieldId)) {
                is Result.Success -> {
                    val field = result.data
                    if (field != null) {
                        // Options are fetched only for dropdown fields and before the state
                        // update, so the field and its options appear together.
                        val dropdowns: List<Dropdown> = if (field.fieldSpecs.fieldType == FieldTypeDropDown) {
                            loadDropdownOptions(fieldId)
                        } else {
                            emptyList()
                        }
                        updateState {
                            copy(
                                fieldLabel = field.fieldSpecs.label,
                                fieldType = field.fieldSpecs.fieldType,
                                fieldAttributes = field.fieldSpecs.fieldAttributes,
                                isRequired = field.fieldSpecs.required,
                                isLoading = false,
                                errorMessage = null,
                                dropdowns = dropdowns
                            )
                        }
                    } else {
                        // Clears isLoading here too, so the screen leaves the loading state even
                        // when nothing was found.
                        updateState { copy(isLoading = false, errorMessage = "Field not found") }
                    }
                }

                is Result.Error -> {
                    // The use-case exception is turned into user text by getErrorMessage, and the
                    // previous field values in state stay as they were.
                    updateState {
                        copy(
                            isLoading = false,
                            errorMessage = getErrorMessage(result.exception)
                        )
                    }
                }
            }
        }
    }

    /**
     * The argument is the field id. A failed fetch is printed and becomes an empty list, so the
     * field still loads, just without options.
     */
    private suspend fun loadDropdownOptions(field: String): List<Dropdown> =
        when (val result = getDropdownUseCase(field)) {
            is Result.Success -> result.data
            is Result.Error -> {
                result.exception.printStackTrace()
                emptyList()
            }
        }


    /**
     * Update field label
     */
    fun updateFieldLabel(label: String) {
        // The label is stored exactly as typed with no validation; an empty label only shows up as
        // FieldError.FieldLabelEmpty from the save use cases.
        updateState {
            copy(
                fieldLabel = label,
            )
        }
    }

    /**
     * Toggle required
     */
    fun toggleRequired() {
        updateState {
            copy(
                isRequired = !isRequired
            )
        }
    }

    /**
     * Update field type
     */
    fun updateFieldType(fieldType: FieldType) {
        // The type is locked once the field exists. Changing it in NEW resets the attributes to
        // the new type's defaultAttr, so attributes from the previous type are not carried over.
        if (_uiState.value.mode == FieldEditMode.EDIT) return
        updateState { copy(fieldType = fieldType, fieldAttributes = fieldType.defaultAttr) }
    }

    /**
     * Update field attributes
     */
    fun updateFieldAttributes(attributes: FieldAttributes) {
        // Stored without any check against the current fieldType.
        updateState { copy(fieldAttributes = attributes) }
    }

    /**
     * Show multi-select restriction callout
     */
    fun showMultiSelectRestriction() {
        // A non-null restrictionType is what signals the callout; dismissRestrictionSheet sets it
        // back to null.
        updateState { copy(restrictionType = RestrictionType.MultiSelect) }
    }

    /**
     * Dismiss restriction callout
     */
    fun dismissRestrictionSheet() {
        updateState { copy(restrictionType = null) }
    }

    /**
     * Update order of dropdown field options
     */
    fun updateFieldOptionsInState(reorderedOptions: List<Dropdown>) {
        // This changes only the in-memory order. It is persisted by updateFieldOptionOrder after a
        // successful save in EDIT mode.
        updateState { copy(dropdowns = reorderedOptions) }
    }

    /**
     * Delete a field option from the dropdown
     */
    fun deleteFieldOption(optionId: String) {
        // Looks the option up in the current state list; an unknown id produces only an error
        // toast and nothing is deleted.
        val optionToDelete = _uiState.value.dropdowns.find { it.id == optionId }
        if (optionToDelete == null) {
            viewModelScope.launch {
                _events.emit(
                    FieldEditEvent.ShowErrorToast("Option not found")
                )
            }
            return
        }

        viewModelScope.launch {
            // Check if this option has been used by any records
            when (val result = checkDropdownHasValuesUseCase(optionId)) {
                is Result.Success<Boolean> -> {
                    // An option already used by records needs confirmation, so its id and label
                    // are parked in state for the dialog; an unused option is deleted at once.
                    if (result.data) {
                        // Option has values, show confirmation dialog
                        updateState {
                            copy(
                                showDeleteOptionDialog = true,
                                pendingDeleteOptionId = optionId,
                                pendingDeleteOptionLabel = optionToDelete.label
                            )
                        }
                    } else {
                        // No values, delete immediately
                        proceedWithOptionDeletion(optionId)
                    }
                }

                is Result.Error -> {
                    // If the usage check fails, the option is kept and the user only sees a toast
                    // carrying the exception message.
                    result.exception.printStackTrace()
                    _events.emit(
                        FieldEditEvent.ShowErrorToast(
                            "Failed to check option usage: ${result.exception.message}"
                        )
                    )
                    return@launch
                }
            }
        }
    }

    /**
     * Confirm deletion of option with values
     */
    fun confirmDeleteOption() {
        // Returns without doing anything when no deletion is pending. The pending fields are
        // cleared before deletion starts, so a repeated confirm finds nothing and returns early.
        val optionId = _uiState.value.pendingDeleteOptionId ?: return
        updateState {
            copy(
                showDeleteOptionDialog = false,
                pendingDeleteOptionId = null,
                pendingDeleteOptionLabel = null
            )
        }
        proceedWithOptionDeletion(optionId)
    }

    /**
     * Dismiss delete option dialog
     */
    fun dismissDeleteOptionDialog() {
        // Cancelling clears the pending id and label as well, so a later confirmDeleteOption has
        // nothing to delete.
        updateState {
            copy(
                showDeleteOptionDialog = false,
                pendingDeleteOptionId = null,
                pendingDeleteOptionLabel = null
            )
        }
    }

    /**
     * Proceed with deleting the option
     */
    private fun proceedWithOptionDeletion(optionId: String) {
        // State changes only after the use case reports success; the option is then filtered out
        // of the dropdowns list as it stands at that moment.
        viewModelScope.launch {
            when (val result = deleteDropdownUseCase(optionId)) {
                is Result.Success -> {
                    // Remove from current dropdowns list
                    val updatedDropdowns = _uiState.value.dropdowns.filter { it.id != optionId }
                    updateState {
                        copy(
                            dropdowns = updatedDropdowns
                        )
                    }
                }

                is Result.Error -> {
                    // On failure the option stays in the list and the user gets a toast with the
                    // exception message.
                    result.exception.printStackTrace()
                    _events.emit(
                        FieldEditEvent.ShowErrorToast(
                            "Failed to delete option: ${result.exception.message}"
                        )
                    )
                }
            }
        }
    }

    /**
     * Check if there are unsaved changes
     * For NEW mode: compares against baseline
     * For EDIT mode: compares field aspects only
     */
    suspend fun hasUnsavedChanges(): Boolean {
        val currentState = _uiState.value

        return when (currentState.mode) {
            FieldEditMode.NEW -> {
                // Uses data-class equality on the whole state, so any difference from the baseline
                // counts, dialog flags included; for example, baseline label "Color" against
                // current "Colour" gives true. A null baseline compares the state with itself and
                // gives false.
                currentState != (baselineNew ?: currentState)
            }

            FieldEditMode.EDIT -> {
                // EDIT mode never uses the baseline; it asks the use case to compare against the
                // stored field.
                isFieldModified(currentState)
            }
        }
    }

    /**
     * Compare with existing field by delegating to domain use case
     */
    private suspend fun isFieldModified(currentState: FieldEditUiState): Boolean {
        // Only label, type, attributes and required are compared, so reordered or deleted dropdown
        // options never count as unsaved changes.
        val isEqualResult = isFieldEqualUseCase(
            fieldId = fieldId,
            label = currentState.fieldLabel,
            fieldType = currentState.fieldType,
            fieldAttributes = currentState.fieldAttributes,
            required = currentState.isRequired
        )
        // A comparison error yields false, so back navigation goes ahead without the discard
        // prompt.
        return when (isEqualResult) {
            is Result.Success<Boolean> -> !isEqualResult.data
            is Result.Error -> false // On error, assume no changes
        }
    }


    /**
     * Handle back navigation with unsaved changes check
     */
    fun handleBackNavigation(onNavigateBack: () -> Unit) {
        // Launched because the change check suspends; the navigation callback then runs from
        // inside the coroutine.
        viewModelScope.launch {
            if (hasUnsavedChanges()) {
                updateState { copy(showDiscardDialog = true) }
            } else {
                onNavigateBack()
            }
        }
    }

    /**
     * Confirm discard changes
     */
    fun confirmDiscardChanges(onNavigateBack: () -> Unit) {
        // Hides the dialog before calling back, so the state is clean if this ViewModel outlives
        // the navigation.
        updateState { copy(showDiscardDialog = false) }
        onNavigateBack()
    }

    /**
     * Hide discard dialog
     */
    fun hideDiscardDialog() {
        updateState { copy(showDiscardDialog = false) }
    }

    /**
     * Save field based on current mode
     */
    fun saveField(onSaveComplete: () -> Unit) {
        // isLoading is set before the snapshot is taken, so the snapshot sent to save carries
        // isLoading = true, and edits made during the save are not included.
        viewModelScope.launch {
            updateState { copy(isLoading = true, errorMessage = null) }

            val currentState = _uiState.value

            when (currentState.mode) {
                FieldEditMode.NEW -> {
                    createNewField(currentState, onSaveComplete)
                }

                FieldEditMode.EDIT -> {
                    updateField(currentState, onSaveComplete)
                }
            }
        }
    }

    /**
     * Update an existing field
     */
    private suspend fun updateField(
        currentState: FieldEditUiState,
        onSaveComplete: () -> Unit
    ) {
        when (val result = updateFieldUseCase(
            fieldId = fieldId,
            collectionId = collectionId,
            label = currentState.fieldLabel,
            fieldType = currentState.fieldType,
            fieldAttributes = currentState.fieldAttributes,
            required = currentState.isRequired
        )
        ) {
            is Result.Success -> {
                // The option order is written only after the field update succeeds, using the
                // dropdowns list in state at this point.
                if (currentState.fieldType == FieldTypeDropDown) {
                    updateFieldOptionOrder()
                }
                updateState {
                    copy(isLoading = false, errorMessage = null)
                }
                onSaveComplete()
                return
            }

            is Result.Error -> {
                // An empty label gets a toast and then falls through to the final update that
                // clears isLoading. Other errors set errorMessage and return before that update.
                when (result.exception) {
                    is FieldError.FieldLabelEmpty -> {
                        _events.emit(
                            FieldEditEvent.Toast(getString(R.string.error_label_empty))
                        )
                    }

                    else -> {
                        updateState {
                            copy(
                                isLoading = false,
                                errorMessage = getErrorMessage(result.exception)
                            )
                        }
                        return
                    }
                }
            }
        }

        updateState { copy(isLoading = false, errorMessage = null) }
    }

    /**
     * Create a new field
     */
    private suspend fun createNewField(
        currentState: FieldEditUiState,
        onSaveComplete: () -> Unit
    ) {
        when (val result = createFieldUseCase(
            collectionId = collectionId,
            label = currentState.fieldLabel,
            fieldType = currentState.fieldType,
            fieldAttributes = currentState.fieldAttributes,
            required = currentState.isRequired
        )
        ) {
            is Result.Success<String> -> {
                // The analytics signal is sent only after a successful create, and types that have
                // no mapped name are skipped.
                signalFieldTypeCreated(currentState.fieldType)
                // Store the generated field ID and switch to EDIT mode immediately
                savedStateHandle.set(KEY_FIELD_ID, result.data)
                // Once the new id is stored, the fieldId getter returns it, so the next saveField
                // goes to updateField and createOption's callback can send the id.
                updateState {
                    copy(
                        mode = FieldEditMode.EDIT,
                        isLoading = false,
                        errorMessage = null
                    )
                }

                // Update baseline to prevent false unsaved changes detection
                baselineNew = null

                // Call completion callback
                onSaveComplete()
                return
            }

            is Result.Error -> {
                // Handled the same way as in updateField: an empty label becomes a toast, while
                // other errors go to errorMessage and stop the flow early.
                when (result.exception) {
                    is FieldError.FieldLabelEmpty -> {
                        _events.emit(
                            FieldEditEvent.Toast(getString(R.string.error_label_empty))
                        )
                    }

                    else -> {
                        updateState {
                            copy(
                                isLoading = false,
                                errorMessage = getErrorMessage(result.exception)
                            )
                        }
                        return
                    }
                }
            }
        }

        // Reached only after the empty-label toast, and it releases the loading state that
        // saveField set.
        updateState { copy(isLoading = false, errorMessage = null) }
    }


    /**
     * Handle create option (ensures field exists first)
     */
    fun createOption() {
        // In NEW mode the field must be created before options can refer to it. If creation fails,
        // the callback never runs and no navigation event is emitted.
        viewModelScope.launch {
            val currentState = _uiState.value

            when (currentState.mode) {
                FieldEditMode.NEW -> {
                    // Need to create the field first
                    createNewField(currentState) {
                        // The completion callback is not a suspend function while emit is, so a
                        // new coroutine is launched; by the time it reads fieldId, the created id
                        // is already stored.
                        viewModelScope.launch {
                            // Switch to EDIT mode and navigate
                            updateState { copy(mode = FieldEditMode.EDIT) }
                            _events.emit(FieldEditEvent.NavigateToCreateOption(fieldId, collectionId))
                        }
                    }
                }

                FieldEditMode.EDIT -> {
                    // Field already exists, navigate directly
                    _events.emit(
                        FieldEditEvent.NavigateToCreateOption(fieldId, collectionId)
                    )
                }
            }
        }
    }

    private suspend fun updateFieldOptionOrder() {
        // Sends the whole current list, so its position order is the order that gets saved.
        updateDropdownOrderUseCase(
            _uiState.value.dropdowns
        )
    }


    /**
     * Helper to update state atomically
     */
    private fun updateState(update: FieldEditUiState.() -> FieldEditUiState) {
        // Applies the receiver lambda to the current snapshot and publishes the result; callers
        // use copy, so fields they do not name keep their values.
        _uiState.value = _uiState.value.update()
    }

    private fun signalFieldTypeCreated(fieldType: FieldType) {
        // Maps each known field type to a fixed analytics event name; any other FieldType returns
        // before anything is signalled.
        val analyticsName = when (fieldType) {
            is FieldTypeText -> "field_type_text"
            is FieldTypeNumber -> "field_type_number"
            is FieldTypeCurrency -> "field_type_currency"
            is FieldTypeBoolean -> "field_type_boolean"
            is FieldTypeDate -> "field_type_date"
            is FieldTypeDropDown -> "field_type_dropdown"
            is FieldTypeBarcode -> "field_type_barcode"
            is FieldTypeQuantity -> "field_type_quantity"
            is FieldTypeRating -> "field_type_rating"
            is FieldTypeHyperlink -> "field_type_hyperlink"
            else -> return
        }
        AppAnalytics.signal(analyticsName)
    }

    /**
     * Known errors map to fixed text or string resources. Anything else shows the raw message, so
     * a null throwable gives "Unexpected error: null".
     */
    private fun getErrorMessage(throwable: Throwable?): String =
        when (throwable) {
            is GeneralError.UserNotAuthenticated -> "User not authenticated"
            is GeneralError.NetworkError -> "Network error. Please check your connection."
            is FieldError.FieldLabelEmpty -> getString(R.string.error_label_empty)
            is FieldError.FieldLabelNotUnique -> getString(R.string.field_error_label_not_unique)
            else -> "Unexpected error: ${throwable?.message}"
        }
}
