package com.ixvebex.collections.ui.items

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.ixvebex.collections.R
import com.ixvebex.collections.core.components.BasicTopAppBar
import com.ixvebex.collections.core.data.analytics.AppAnalytics
import com.ixvebex.collections.core.data.model.Folder
import com.ixvebex.collections.core.navigation.EditItemNavKey
import com.ixvebex.collections.core.navigation.ItemsViewNavKey
import com.ixvebex.collections.core.navigation.NavBackStackStore
import com.ixvebex.collections.ui.items.components.ActiveFiltersRow
import com.ixvebex.collections.ui.items.components.FolderBreadcrumb
import com.ixvebex.collections.ui.items.components.GroupByIndicator
import java.math.BigDecimal

/**
 * Stacks the optional breadcrumb, grouping indicator and filter chips above exactly one body:
 * loading, empty, or the item list/grid.
 */
@Composable
private fun collectionDetailContent(
    state: ItemsState,
    viewModel: ItemsViewModel,
    gridState: LazyGridState,
    scrollBehavior: TopAppBarScrollBehavior,
    onItemClick: (String) -> Unit,
    onItemLongClick: (String) -> Unit,
    onFolderClick: (String) -> Unit,
    listState: LazyListState,
    folderListState: LazyListState,
    scrollState: ScrollState,
    contentPadding: PaddingValues,
) {
    Column(modifier = Modifier.padding(contentPadding)) {
        // Folder navigation breadcrumb
        if (state.breadcrumbPath.isNotEmpty()) {
            FolderBreadcrumb(
                pathSegments = state.breadcrumbPath,
                onNavigateToRoot = remember(viewModel) { { viewModel.navigateToRootFolder() } },
                onFolderClick = remember(viewModel) { { folder: Folder -> viewModel.navigateToFolderFromBreadcrumb(folder.id, folder.name) } },
            )
        }
        // Show a group-by indicator above the items list when grouping is active.
        if (state.isGrouped()) {
            // Grouping without a field label shows no indicator, so there is then nothing here to
            // clear it.
            state.groupConfig.fieldLabel?.let { fieldLabel ->
                GroupByIndicator(
                    fieldLabel = fieldLabel,
                    onDismiss = remember(viewModel) { { viewModel.clearGrouping() } },
                )
            }
        }
        // Show active filter chips above the items list
        ActiveFiltersRow(
            filterState = state.filterState,
            fieldOptions = state.fieldOptions,
            onRemoveFilter = remember(viewModel) { { fieldId: String -> viewModel.removeFilter(fieldId) } },
            onRemoveDropdownOption = remember(viewModel) { { fieldId: String, optionId: String -> viewModel.removeDropdownOption(fieldId, optionId) } },
            onClearAllFilters = remember(viewModel) { { viewModel.clearAllFilters() } },
        )
        // Order matters: loading is checked before empty, so a state that is still loading shows
        // the spinner, not the empty message.
        when {
            state.isLoading() -> {
                // weight(1f) lets the body take only the height left below the breadcrumb,
                // grouping and filter rows.
                ItemsLoadingContent(
                    modifier = Modifier.weight(1f),
                )
            }

            state.isEmpty() -> {
                // The query and filters let the empty view tell "no items" apart from "nothing
                // matches".
                ItemsEmptyContent(
                    query = state.searchQuery,
                    filterState = state.filterState,
                    modifier = Modifier.weight(1f),
                )
            }

            else -> {
                ItemsListGridContent(
                    state = state,
                    gridState = gridState,
                    scrollBehavior = scrollBehavior,
                    onItemClick = onItemClick,
                    onItemLongClick = onItemLongClick,
                    onFolderClick = onFolderClick,
                    onOpenItem = remember(viewModel) { { itemId: String -> viewModel.sendEvent(ItemsEvent.OpenItemDetail(itemId)) } },
                    onToggleItem = remember(viewModel) { { itemId: String, name: String -> viewModel.toggleSelection(itemId, name) } },
                    onItemMenu = remember(viewModel) { { itemId: String -> viewModel.togglePopupMenu(itemId) } },
                    canEdit = viewModel.canEditItems(),
                    canDelete = viewModel.canDeleteItems(),
                    showFolders = viewModel.shouldShowFolders(),
                    listState = listState,
                    folderListState = folderListState,
                    scrollState = scrollState,
                )
            }
        }
    }
}

/**
 * Resets the caller's menu flag so the menu is already collapsed when the user comes back to this
 * screen.
 */
private fun setMenuExpandedOpenItemsView(
    navigationStore: NavBackStackStore,
    itemId: String,
    expanded: MutableState<Boolean>,
) {
    // Close the menu before navigating away
    expanded.value = false
    navigationStore.navigate(ItemsViewNavKey(itemId))
}

private fun updateScannedItemQuantity(
    viewModel: ItemsViewModel,
    scannedItemInfo: ScannedItemInfo,
    quantity: BigDecimal,
) {
    // Recorded on every call, before the update is requested.
    AppAnalytics.signal("quantity_update_from_scan")
    viewModel.updateItemQuantity(scannedItemInfo.item.item.id, quantity)
}

private fun dismissScannedItemAndEdit(
    viewModel: ItemsViewModel,
    navigationStore: NavBackStackStore,
    scannedItemInfo: ScannedItemInfo,
    editItemLabel: String,
) {
    // Ends the scan quantity prompt before leaving, so the edit screen is reached with it already
    // dismissed.
    viewModel.dismissQuantityUpdate()
    navigationStore.navigate(
        EditItemNavKey(
            itemId = scannedItemInfo.item.item.id,
            collectionName = editItemLabel,
        ),
    )
}

@Composable
private fun ItemsSelectionTopBar(
    selectedCount: Int,
    onBackClick: () -> Unit,
    onSelectAll: () -> Unit,
    onEditSelected: () -> Unit,
    onDuplicateSelected: () -> Unit,
    onMoveSelected: () -> Unit,
    onDeleteSelected: () -> Unit,
    onMarkActiveSelected: () -> Unit,
    onMarkInactiveSelected: () -> Unit,
    canEdit: Boolean,
    scrollBehavior: TopAppBarScrollBehavior,
) {
    // The close icon ends selection mode, so it is announced with the cancel label.
    val cancelLabel = stringResource(R.string.cancel)
    BasicTopAppBar(
        title = stringResource(R.string.selection_mode_title, selectedCount),
        icon = Icons.Rounded.Close,
        iconContentDescription = cancelLabel,
        onIconClick = onBackClick,
        scrollBehavior = scrollBehavior,
    ) {
        // The edit callback is not forwarded here; only these actions reach the bar.
        ItemsSelectionTopBarActions(
            onSelectAll = onSelectAll,
            selectedCount = selectedCount,
            canEdit = canEdit,
            onMoveSelected = onMoveSelected,
            onDeleteSelected = onDeleteSelected,
            onDuplicateSelected = onDuplicateSelected,
            onMarkActiveSelected = onMarkActiveSelected,
            onMarkInactiveSelected = onMarkInactiveSelected,
        )
    }
}
