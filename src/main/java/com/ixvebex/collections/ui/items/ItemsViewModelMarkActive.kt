package com.ixvebex.collections.ui.items

/** Mark selected items active, exit selection and refresh the search results. */
internal suspend fun ItemsViewModel.markSelectedItemsActiveBody(selectedIds: List<String>) {
    selectedIds.forEach { itemId ->
        updateItemActiveUseCase(itemId, true)
    }
    // Runs after every update finishes, so the refreshed search reflects the new active states.
    stopItemSelection()
    searchItems(collectionId, _uiState.value.searchQuery)
}
