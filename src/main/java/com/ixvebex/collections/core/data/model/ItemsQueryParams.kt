package com.ixvebex.collections.core.data.model

/**
 * Parameters for querying items with filtering, sorting, and searching.
 */
data class ItemsQueryParams(
    val sortConfig: List<SortField> = emptyList(),
    val searchQuery: String? = null,
    val filterState: FilterState = FilterState(),
    val folderScope: FolderScope = FolderScope.All,
    val showInactive: Boolean = false,
)
