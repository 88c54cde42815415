/*
 * Immutable set of active filters keyed by field id, so each field has at most one filter. Every
 * change returns a new copy and leaves the original map untouched, so callers must keep the
 * returned value.
 */
package com.ixvebex.collections.core.data.model

data class FilterState(
    val activeFilters: Map<String, FilterValue> = emptyMap()
) {
    fun hasActiveFilters(): Boolean = activeFilters.isNotEmpty()

    val filterCount: Int get() = activeFilters.size

    /**
     * Adding a filter whose fieldId is already present replaces the old one rather than adding a
     * second.
     */
    fun addFilter(filter: FilterValue): FilterState {
        return copy(activeFilters = activeFilters + (filter.fieldId to filter))
    }

    fun removeFilter(fieldId: String): FilterState {
        return copy(activeFilters = activeFilters - fieldId)
    }

    fun clearAll(): FilterState {
        return copy(activeFilters = emptyMap())
    }

    fun getFilter(fieldId: String): FilterValue? {
        return activeFilters[fieldId]
    }
}
