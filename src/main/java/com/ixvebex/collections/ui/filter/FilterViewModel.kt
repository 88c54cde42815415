/*
 * Holds the state of a filter screen for one collection: the chosen filters, the fields that may
 * be filtered, dropdown options per field, and a loading flag, each exposed as a read-only
 * StateFlow. Calling loadFilterData seeds the filter state and starts a coroutine that fetches the
 * collection's fields. It drops image, color, text, barcode and hyperlink fields, then fetches
 * options for each remaining dropdown field one after another. The filter mutators replace the
 * state with a new FilterState built by its own methods, so collectors see each change.
 */
package com.ixvebex.collections.ui.filter

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.data.model.FilterState
import com.ixvebex.collections.core.data.model.FilterValue
import com.ixvebex.collections.core.data.model.field.Dropdown
import com.ixvebex.collections.core.data.model.field.Field
import com.ixvebex.collections.core.data.model.field.types.FieldTypeBarcode
import com.ixvebex.collections.core.data.model.field.types.FieldTypeColor
import com.ixvebex.collections.core.data.model.field.types.FieldTypeDropDown
import com.ixvebex.collections.core.data.model.field.types.FieldTypeHyperlink
import com.ixvebex.collections.core.data.model.field.types.FieldTypeImage
import com.ixvebex.collections.core.data.model.field.types.FieldTypeText
import com.ixvebex.collections.core.data.usecases.dropdown.GetDropdownUseCase
import com.ixvebex.collections.core.data.usecases.fields.GetFieldsUseCase
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class FilterViewModel(
    private val getFieldsUseCase: GetFieldsUseCase,
    private val getDropdownUseCase: GetDropdownUseCase
) : ViewModel() {

    // Filter State
    private val _uiState = MutableStateFlow(FilterState())
    val uiState: StateFlow<FilterState> = _uiState.asStateFlow()

    // Available fields for filtering
    private val _availableFields = MutableStateFlow<List<Field>>(emptyList())
    val availableFields: StateFlow<List<Field>> = _availableFields.asStateFlow()

    // Field options cache (for dropdown fields), keyed by field id
    private val _fieldOptions = MutableStateFlow<Map<String, List<Dropdown>>>(emptyMap())
    /**
     * Only dropdown fields get an entry here; a key holding an empty list marks a dropdown whose
     * options failed to load.
     */
    val fieldOptions: StateFlow<Map<String, List<Dropdown>>> = _fieldOptions.asStateFlow()

    // Loading state
    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    /**
     * Load available fields for a collection and field options
     */
    fun loadFilterData(collectionId: String, initialFilterState: FilterState = FilterState()) {
        // The filter state is set before loading starts, so it is in place while fields load;
        // loading never touches it, so filters on fields that turn out to be excluded stay in the
        // state.
        _uiState.value = initialFilterState
        loadFilterableFields(collectionId)
    }

    /**
     * Update the filter state
     */
    fun updateFilterState(filterState: FilterState) {
        _uiState.value = filterState
    }

    /**
     * Set the filter of one field, or remove it when the value is null
     */
    fun updateFilter(fieldId: String, filterValue: FilterValue?) {
        // fieldId is used only for removal; adding relies on the FilterValue alone.
        _uiState.value = if (filterValue == null) _uiState.value.removeFilter(fieldId) else _uiState.value.addFilter(filterValue)
    }

    /**
     * Clear all filters
     */
    fun clearAllFilters() {
        _uiState.value = _uiState.value.clearAll()
    }

    /**
     * Load fields that can be used for filtering
     */
    private fun loadFilterableFields(collectionId: String) {
        // Each call launches a separate coroutine with no handle kept, so overlapping loads run
        // side by side and whichever finishes last sets the published lists.
        viewModelScope.launch {
            _isLoading.value = true
            try {
                when (val result = getFieldsUseCase(collectionId)) {
                    is Result.Success -> {
                        // Filter out fields that can't be used for filtering
                        val filterableFields = result.data.filter { field ->
                            when (field.fieldSpecs.fieldType) {
                                is FieldTypeImage -> false
                                is FieldTypeColor -> false
                                // Exclude text search fields
                                is FieldTypeText -> false
                                is FieldTypeBarcode -> false
                                is FieldTypeHyperlink -> false
                                else -> true
                            }
                        }

                        // Load field options for fields that need them
                        val optionsMap = mutableMapOf<String, List<Dropdown>>()
                        // Option loads run in sequence, one call per dropdown field; with three
                        // dropdown fields, three calls complete in order before anything is
                        // published.
                        filterableFields.forEach { field ->
                            when (field.fieldSpecs.fieldType) {
                                is FieldTypeDropDown -> {
                                    when (val optionsResult = getDropdownUseCase(field.id)) {
                                        is Result.Success -> {
                                            optionsMap[field.id] = optionsResult.data
                                        }
                                        is Result.Error -> {
                                            // Continue with no options for this field
                                            optionsMap[field.id] = emptyList()
                                        }
                                    }
                                }
                                else -> {}
                            }
                        }

                        // Both flows are assigned only after every option load has returned, so
                        // the new field list appears together with its gathered options.
                        _availableFields.value = filterableFields
                        _fieldOptions.value = optionsMap
                    }
                    is Result.Error -> {
                        // A failed field load clears both flows rather than keeping results from
                        // an earlier load.
                        _availableFields.value = emptyList()
                        _fieldOptions.value = emptyMap()
                    }
                }
            } catch (e: Exception) {
                // This catches exceptions thrown by either use case and leaves the screen with no
                // fields and no options.
                e.printStackTrace()
                _availableFields.value = emptyList()
                _fieldOptions.value = emptyMap()
            } finally {
                // Runs after success, error result or exception alike, so the loading flag is
                // always reset when the coroutine ends.
                _isLoading.value = false
            }
        }
    }
}
