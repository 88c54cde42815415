package com.ixvebex.collections.ui.items

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.res.stringResource
import com.ixvebex.collections.R
import com.ixvebex.collections.core.components.AppBackPressHandler
import com.ixvebex.collections.core.components.ContextMenuDialog
import com.ixvebex.collections.core.components.ContextMenuItem
import com.ixvebex.collections.core.components.RestrictionBottomSheet
import com.ixvebex.collections.core.data.model.ItemsViewType
import com.ixvebex.collections.core.data.repositories.GridConfig
import com.ixvebex.collections.core.navigation.LocalNavBackStackStore
import com.ixvebex.collections.core.navigation.PaywallNavKey
import com.ixvebex.collections.ui.items.components.DisplayOptionsBottomSheet
import com.ixvebex.collections.ui.items.components.ScannedItemBottomSheet

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun CollectionDetailContent(
    collectionId: String,
    collectionName: String,
    state: ItemsState,
    model: ItemsViewModel,
    gridState: LazyGridState,
    onBackClick: () -> Unit,
    onFieldsClick: () -> Unit,
    onSortClick: () -> Unit,
    onAddClick: () -> Unit,
    onItemLongPress: (String) -> Unit,
    onItemClick: (String) -> Unit,
    onExitSelection: () -> Unit,
    onSelectAll: () -> Unit,
    onDeleteSelected: () -> Unit,
    onEditSelected: () -> Unit,
    getImageUrl: ((String?) -> String)?,
    onSearchClick: () -> Unit,
    onHideSearch: () -> Unit,
    onSearchQueryChange: (String) -> Unit,
    onClearSearch: () -> Unit,
    onTuneClick: () -> Unit,
    onScanBarcodeClick: () -> Unit,
    onQuickScanClick: () -> Unit,
    onViewTypeChange: (ItemsViewType) -> Unit,
    onAspectModeChange: (String) -> Unit,
    onGridViewConfigChange: (GridConfig) -> Unit,
    mainTableListState: LazyListState,
    frozenTableListState: LazyListState,
    tableHorizontalScrollState: ScrollState
) {
    // This store is read once here and shared by the top bar, sheet actions and paywall
    // navigation.
    val store = LocalNavBackStackStore.current
    var showSearchBar by remember { mutableStateOf(false) }
    // Kept as a MutableState object rather than a delegated var, so the top bar and
    // onDisplayOptionsAction can receive it and change it directly.
    val isDisplayOptionsShown = remember { mutableStateOf(false) }
    // With skipPartiallyExpanded set, the sheet opens straight to full height and has no
    // half-expanded stop.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // The same scroll behavior goes to both the top bar and the body, so scrolling the body is
    // what the bar reacts to.
    val scrollBehavior = TopAppBarDefaults.pinnedScrollBehavior()

    // Handle back press - unified back navigation
    when {
        // Selection mode is checked before search, so when both are active Back leaves selection
        // first. Only one branch runs, so exactly one back handler is registered at a time.
        state.isSelectionMode() -> {
            AppBackPressHandler(enabled = true, onBack = onExitSelection)
        }
        state.isSearchVisible() -> {
            AppBackPressHandler(enabled = true, onBack = onHideSearch)
        }
        else -> {
            // Keyed on model and onBackClick so the handler gets the same lambda across
            // recompositions and a new one only when either input changes.
            val handleBackNavigation = remember(model, onBackClick) {
                { model.handleBackNavigation(onBackClick) }
            }
            AppBackPressHandler(enabled = true, onBack = handleBackNavigation)
        }
    }

    Scaffold(
        topBar = {
            collectionDetailTopBar(
                state = state,
                onExitSelection = onExitSelection,
                onSelectAll = onSelectAll,
                onEditSelected = onEditSelected,
                model = model,
                store = store,
                collectionId = collectionId,
                onDeleteSelected = onDeleteSelected,
                scrollBehavior = scrollBehavior,
                onSearchQueryChange = onSearchQueryChange,
                onTuneClick = onTuneClick,
                onScanBarcodeClick = onScanBarcodeClick,
                onClearSearch = onClearSearch,
                onHideSearch = onHideSearch,
                collectionName = collectionName,
                onBackClick = onBackClick,
                onSearchClick = onSearchClick,
                onSortClick = onSortClick,
                onFieldsClick = onFieldsClick,
                showSearchBar = showSearchBar,
                isDisplayOptionsShown = isDisplayOptionsShown
            )
        },
        bottomBar = {
                collectionDetailBottomBar(state)
        },
        floatingActionButton = {
            if (!state.isSearchVisible()) {
                // The FAB is left out entirely while search is visible, not merely disabled.
                collectionDetailFab(
                    model = model,
                    gridState = gridState,
                    state = state,
                    onQuickScanClick = onQuickScanClick,
                    onAddClick = onAddClick
                )
            }
        }
    ) { paddingValues ->
        collectionDetailBody(
            state = state,
            model = model,
            gridState = gridState,
            scrollBehavior = scrollBehavior,
            onItemClick = onItemClick,
            onItemLongPress = onItemLongPress,
            getImageUrl = getImageUrl,
            mainTableListState = mainTableListState,
            frozenTableListState = frozenTableListState,
            tableHorizontalScrollState = tableHorizontalScrollState,
            paddingValues = paddingValues
        )
    }

    // Display Options Bottom Sheet
    if (isDisplayOptionsShown.value) {
        // The callbacks built here are remembered, keyed on what they capture, so the sheet
        // receives stable lambdas across recompositions.
        DisplayOptionsBottomSheet(
            onDismiss = { isDisplayOptionsShown.value = false },
            sheetState = sheetState,
            viewType = state.viewType,
            aspectMode = state.aspectMode,
            gridViewConfig = state.gridViewConfig,
            visibleFields = state.visibleFields,
            showFieldLabels = state.showFieldLabels,
            showInactive = state.showInactive,
            onViewTypeChange = onViewTypeChange,
            onAspectModeChange = onAspectModeChange,
            onGridViewConfigChange = onGridViewConfigChange,
            onShowFieldLabels = remember(model) { { value -> model.updateShowFieldLabels(value) } },
            onShowInactive = remember(model) { { model.toggleShowInactive() } },
            onManageFields = remember(store, collectionId, isDisplayOptionsShown) { { onDisplayOptionsAction(store, collectionId, isDisplayOptionsShown) } }
        )
    }

    // Scanned Item Bottom Sheet
    state.scannedItemInfo?.let { scannedInfo ->
        ScannedItemBottomSheet(
            item = scannedInfo.item,
            currentQuantity = scannedInfo.currentQuantity,
            quantityAttributes = scannedInfo.quantityAttributes,
            onDismiss = remember(model) { model::dismissQuantityUpdate },
            onQuantityChange = remember(model, scannedInfo) { { newQuantity -> onScannedQuantityChange(model, scannedInfo, newQuantity) } },
            onActionClick = remember(model, store, scannedInfo, collectionId) { { onScannedItemAction(model, store, scannedInfo, collectionId) } },
            getImageUrl = getImageUrl
        )
    }

    // Folder context menu
    state.contextMenuFolderId?.let { folderId ->
        val menuItems = buildList {
            // Edit and Move are both gated by the edit permission, so they appear or disappear
            // together.
            if (model.canEditItems()) {
                add(ContextMenuItem(
                    text = stringResource(R.string.action_edit),
                    onClick = remember(model, folderId) { { model.onEditFolderClick(folderId) } }
                ))
                add(ContextMenuItem(
                    text = stringResource(R.string.move),
                    onClick = remember(model, folderId) { { model.onMoveFolderClick(folderId) } }
                ))
            }
            if (model.canDeleteItems()) {
                add(ContextMenuItem(
                    text = stringResource(R.string.action_delete),
                    onClick = remember(model, folderId) { { model.onDeleteFolderClick(folderId) } },
                    color = MaterialTheme.colorScheme.error
                ))
            }
        }
        // An empty list happens when the user can neither edit nor delete items.
        if (menuItems.isNotEmpty()) {
            ContextMenuDialog(
                onDismissRequest = model::onDismissContextMenu,
                menuItems = menuItems
            )
        } else {
            // No action is allowed, so the menu is closed right away
            model.onDismissContextMenu()
        }
    }
    
    // Restriction Bottom Sheet
    val restrictionSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // The sheet is shown only while restrictionType is non-null. The restriction type is passed
    // through so the sheet can show the matching content.
    state.restrictionType?.let { type ->
        RestrictionBottomSheet(
            sheetState = restrictionSheetState,
            onDismiss = remember(model) { { model.dismissRestrictionSheet() } },
            onUpgradeClick = remember(model, store) { {
                // The sheet is dismissed before the paywall is pushed onto the back stack, all on
                // one click.
                model.dismissRestrictionSheet()
                store.navigate(PaywallNavKey())
            } },
            restrictionType = type
        )
    }
}
