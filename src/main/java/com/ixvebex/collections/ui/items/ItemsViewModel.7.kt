package com.ixvebex.collections.ui.items

/** The first body of markSelectedItemsActive: all selected items in one update, then exit selection and reload. */
internal suspend fun ItemsViewModel.markSelectedItemsActiveBody(selectedIds: List<String>) {
    // The result is not checked here. The selection is cleared and the items reloaded in
    // either case.
    updateItemActiveUseCase(selectedIds, true)
    stopItemSelection()
    loadCollectionItems(forceRefresh = true)
}
