package com.ixvebex.collections.core.data.statemanager

import com.ixvebex.collections.core.data.model.FilterState
import com.ixvebex.collections.core.data.model.FilterValue
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Manages filter state for collections.
 * Maintains per-collection filter state and exposes it as a StateFlow.
 */
class FilterStateManager {
    
    private val _currentFilterState = MutableStateFlow<Map<String, FilterState>>(emptyMap())
    val currentFilterState: StateFlow<Map<String, FilterState>> = _currentFilterState.asStateFlow()
    
    /**
     * Get filter state for a collection.
     */
    fun getFilterState(collectionId: String): FilterState {
        // A collection with no entry gets a fresh default FilterState, which is not stored until
        // an update.
        return _currentFilterState.value[collectionId] ?: FilterState()
    }
    
    /**
     * Update filter state for a collection.
     */
    fun updateFilterState(collectionId: String, filterState: FilterState) {
        // A new map is built and assigned because StateFlow only emits when the value changes by
        // equality, so mutating the current map would not notify collectors.
        val currentMap = _currentFilterState.value.toMutableMap()
        currentMap[collectionId] = filterState
        _currentFilterState.value = currentMap
    }
    
    /**
     * Remove a filter from a collection by field ID.
     */
    fun removeFilter(collectionId: String, fieldId: String) {
        val currentState = getFilterState(collectionId)
        val newState = currentState.removeFilter(fieldId)
        updateFilterState(collectionId, newState)
    }
    
    /**
     * Remove a specific dropdown option from a filter in a collection.
     */
    fun removeDropdownOption(collectionId: String, fieldId: String, optionId: String) {
        val currentState = getFilterState(collectionId)
        val currentFilter = currentState.getFilter(fieldId)
        
        // If the field has no filter or its filter is not a dropdown, nothing changes and nothing
        // is emitted.
        if (currentFilter is FilterValue.DropdownFilter) {
            val updatedSelectedIds = currentFilter.selectedOptionIds - optionId
            
            val newState = if (updatedSelectedIds.isEmpty()) {
                // If no options left, remove the filter entirely
                currentState.removeFilter(fieldId)
            } else {
                // Update filter with remaining options
                currentState.addFilter(currentFilter.copy(selectedOptionIds = updatedSelectedIds))
            }
            
            updateFilterState(collectionId, newState)
        }
    }
    
    /**
     * Clear all filters for a collection.
     */
    fun clearAllFilters(collectionId: String) {
        val currentState = getFilterState(collectionId)
        val newState = currentState.clearAll()
        // The collection keeps its entry in the map, holding the cleared state, rather than being
        // removed.
        updateFilterState(collectionId, newState)
    }
}
