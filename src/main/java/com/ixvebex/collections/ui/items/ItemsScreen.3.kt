package com.ixvebex.collections.ui.items

import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.ixvebex.collections.core.data.analytics.AppAnalytics
import com.ixvebex.collections.core.navigation.ExportNavKey
import com.ixvebex.collections.core.navigation.GroupItemsNavKey
import com.ixvebex.collections.core.navigation.ImportNavKey
import com.ixvebex.collections.core.navigation.NavBackStackStore
import com.ixvebex.collections.core.navigation.NewItemNavKey
import com.ixvebex.collections.ui.items.components.ItemsSummaryBar

// Top bar of the collection detail screen: selection, search or normal mode.
@Composable
private fun CollectionDetailContentBody(
    state: ItemsState,
    onExitSelection: () -> Unit,
    onSelectAll: () -> Unit,
    onDeleteSelected: () -> Unit,
    model: ItemsViewModel,
    store: NavBackStackStore,
    collectionId: String,
    onMoveSelected: () -> Unit,
    behavior: TopAppBarScrollBehavior,
    onSearchQueryChange: (String) -> Unit,
    onSearchClose: () -> Unit,
    onSearchClear: () -> Unit,
    onSearchFilter: () -> Unit,
    onSearchSettings: () -> Unit,
    collectionName: String,
    onBack: () -> Unit,
    onSearchOpen: () -> Unit,
    onSortClick: () -> Unit,
    onMoreClick: () -> Unit,
    moreMenuExpanded: MutableState<Boolean>,
    displayOptionsOpen: MutableState<Boolean>,
) {
    // Selection mode is checked first, so the selection bar replaces an open search bar until
    // selection ends.
    if (state.isSelectionMode) {
        val selectionCount = state.selectedItemIds.size
        ItemsSelectionTopBar(
            selectionCount = selectionCount,
            onExitSelection = onExitSelection,
            onSelectAll = onSelectAll,
            onDeleteSelected = onDeleteSelected,
            onNewItemFromSelection =
                newItemFromSelectionAction(model, state, store, collectionId),
            onExportSelected = model::exportSelectedItems,
            onMoveSelected = onMoveSelected,
            onGroupSelected = model::groupSelectedItems,
            onCopySelected = model::copySelectedItems,
            canEditItems = model.canEditItems(),
            scrollBehavior = behavior,
        )
    } else if (state.isSearchVisible && !state.isSelectionMode) {
        ItemsSearchTopBar(
            query = state.searchQuery,
            onSearchQueryChange = onSearchQueryChange,
            onSearchClose = onSearchClose,
            onSearchClear = onSearchClear,
            onSearchFilter = onSearchFilter,
            onSearchSettings = onSearchSettings,
        )
    } else {
        // Back goes through the view model rather than straight to onBack, so it can handle back
        // before leaving the screen.
        ItemsNormalTopBar(
            collectionName = collectionName,
            onBack = { model.handleBackNavigation(onBack) },
            onSearchOpen = onSearchOpen,
            onSortClick = onSortClick,
            moreMenuExpanded = moreMenuExpanded.value,
            onMoreMenuExpanded = { expanded -> moreMenuExpanded.value = expanded },
            canEditCollection = model.canManageFields(),
            canCreateItems = model.canCreateItems(),
            hasMinQuantityField = state.hasMinQuantityField,
            onMoreClick = onMoreClick,
            onOptionsClick = {
                AppAnalytics.signal("display_options_click")
                displayOptionsOpen.value = true
            },
            onGroupClick = {
                store.navigate(GroupItemsNavKey(collectionId, collectionName))
            },
            onToggleLowStockMode = { model.toggleLowStockMode() },
            onImportClick = {
                store.navigate(ImportNavKey(collectionId, collectionName))
            },
            onExportClick = {
                model.checkExportAccess {
                    // The export screen opens only when the access check runs this callback.
                    store.navigate(ExportNavKey(collectionId, collectionName))
                }
            },
            scrollBehavior = behavior,
        )
    }
}

// Creates a new item based on the single selected item.
@Composable
private fun newItemFromSelectionAction(
    model: ItemsViewModel,
    state: ItemsState,
    store: NavBackStackStore,
    collectionId: String,
): () -> Unit = {
    val newItemId = state.selectedItemIds
    if (newItemId.size == 1) {
        // Only an exactly-one selection acts as the template; with zero or several items selected
        // the action does nothing. The ids come from the state captured when this lambda was
        // built.
        val newItemId = newItemId.first()
        // Selection ends and navigation happens only when the limit check runs this block;
        // otherwise the selection is kept.
        model.checkItemLimit {
            // Selection is ended before navigating, so the list is in normal mode on return.
            model.stopItemSelection()
            store.navigate(
                NewItemNavKey(
                    collectionId = collectionId,
                    templateItemId = newItemId,
                    sourceItemId = state.currentFolderId,
                )
            )
        }
    }
}

@Composable
private fun CollectionDetailSummary(state: ItemsState) {
    // The loading flag is passed with the summary, so the bar can show loading while summaryState
    // is not ready.
    ItemsSummaryBar(
        summaryState = state.summaryState,
        isLoading = state.isLoading,
    )
}
