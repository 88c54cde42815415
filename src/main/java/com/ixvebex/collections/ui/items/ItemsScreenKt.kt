/*
 * Shows the items of one collection and turns every user action on them into view model calls or
 * navigation. ItemsScreen gets an ItemsViewModel from DI for the collection id and collects its
 * uiState. It passes that state, with callbacks, to CollectionDetailContent, which builds the top
 * bar (selection, search or normal mode), a summary bar, the floating buttons and a body drawn as
 * a list, grid, thumbnail grid or table. Click helpers take the State holder rather than a
 * snapshot, so each click reads the newest ItemsState. The screen itself owns the shared grid and
 * table scroll states, the scroll positions saved for each folder, the flags for the delete dialog
 * and the first-item sheet, and a flag that forces a reload when the screen returns to the top of
 * the back stack.
 */
package com.ixvebex.collections.ui.items

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import com.ixvebex.collections.core.components.AppDialog
import com.ixvebex.collections.core.components.ConfirmDialog
import com.ixvebex.collections.core.components.UnsupportedFieldDialog
import com.ixvebex.collections.core.data.analytics.AppAnalytics
import com.ixvebex.collections.core.di.DI
import com.ixvebex.collections.core.navigation.ItemsNavKey
import com.ixvebex.collections.core.navigation.LocalNavBackStackStore
import com.ixvebex.collections.core.utils.openAppInStore
import com.ixvebex.collections.ui.items.components.FirstItemBottomSheet
import kotlinx.coroutines.launch
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.material3.TextButton
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.ixvebex.collections.core.common.ItemClickAction
import com.ixvebex.collections.core.navigation.EditItemNavKey
import com.ixvebex.collections.core.navigation.FieldsNavKey
import com.ixvebex.collections.core.navigation.FilterScreenNavKey
import com.ixvebex.collections.core.navigation.ImportNavKey
import com.ixvebex.collections.core.navigation.ItemDetailsNavKey
import com.ixvebex.collections.core.navigation.NavBackStackStore
import com.ixvebex.collections.core.navigation.NewItemNavKey
import com.ixvebex.collections.core.navigation.SortItemsNavKey
import kotlinx.coroutines.CoroutineScope
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.ui.res.stringResource
import com.ixvebex.collections.R
import com.ixvebex.collections.core.components.AppBackPressHandler
import com.ixvebex.collections.core.components.ContextMenuDialog
import com.ixvebex.collections.core.components.ContextMenuItem
import com.ixvebex.collections.core.components.RestrictionBottomSheet
import com.ixvebex.collections.core.data.model.ItemsViewType
import com.ixvebex.collections.core.data.repositories.GridConfig
import com.ixvebex.collections.core.navigation.PaywallNavKey
import com.ixvebex.collections.ui.items.components.DisplayOptionsBottomSheet
import com.ixvebex.collections.ui.items.components.ScannedItemBottomSheet
import androidx.compose.material3.TopAppBarScrollBehavior
import com.ixvebex.collections.core.navigation.ExportNavKey
import com.ixvebex.collections.core.navigation.GroupItemsNavKey
import com.ixvebex.collections.ui.items.components.ItemsSummaryBar
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.ixvebex.collections.core.utils.fabVisibilityState
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material.icons.rounded.Close
import com.ixvebex.collections.core.components.BasicTopAppBar
import com.ixvebex.collections.core.data.model.Folder
import com.ixvebex.collections.core.navigation.ItemsViewNavKey
import com.ixvebex.collections.ui.items.components.ActiveFiltersRow
import com.ixvebex.collections.ui.items.components.FolderBreadcrumb
import com.ixvebex.collections.ui.items.components.GroupByIndicator
import java.math.BigDecimal
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.DropdownMenuItem
import com.ixvebex.collections.core.components.AppDropdownMenu
import com.ixvebex.collections.core.components.AppSearchBar
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.Sort
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material.icons.filled.ViewColumn
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Text
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import com.ixvebex.collections.core.components.EmptyState
import com.ixvebex.collections.core.components.LoadingIndicator
import com.ixvebex.collections.core.data.model.FilterState
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.ui.input.nestedscroll.nestedScroll
import com.ixvebex.collections.core.data.model.ItemWithFieldValues
import com.ixvebex.collections.core.data.repositories.ThumbAspectRatio
import com.ixvebex.collections.ui.items.components.GroupHeader
import com.ixvebex.collections.ui.items.components.ItemCard
import com.ixvebex.collections.ui.items.components.table.ItemsTableView
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridScope
import com.ixvebex.collections.ui.items.components.FolderCard
import com.ixvebex.collections.ui.items.components.FolderGridCard
import com.ixvebex.collections.ui.items.components.ItemGridCard
import androidx.compose.material.icons.rounded.AddPhotoAlternate
import androidx.compose.material.icons.rounded.CreateNewFolder
import androidx.compose.material3.SmallFloatingActionButton
import androidx.compose.ui.tooling.preview.Preview
import com.ixvebex.collections.core.theme.AppTheme

//region Main Composable

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ItemsScreen(
    collectionId: String,
    collectionName: String,
) {
    // The context is used to launch the scanner, to open the store page and by the event handler.
    val context = LocalContext.current
    // All navigation on this screen goes through this one store, taken from the composition local.
    val store = LocalNavBackStackStore.current
    // The factory lambda runs only when the current ViewModelStoreOwner holds no ItemsViewModel
    // yet, so collectionId is captured at first creation.
    val viewModel = viewModel { DI.provideItemsViewModel(collectionId) }

    // The State holder is kept as well as the delegated value. Helpers and the event handler read
    // holder.value when they run, so they see the state at click time rather than a value captured
    // at composition.
    val uiStateHolder = viewModel.uiState.collectAsState()
    // Reading through the delegate subscribes ItemsScreen, so every new ItemsState recomposes it.
    val uiState by uiStateHolder
    // Coroutines launched on this scope are cancelled when ItemsScreen leaves the composition, not
    // when a LaunchedEffect restarts.
    val coroutineScope = rememberCoroutineScope()

    // Show FirstItemBottomSheet for first-time users
    var showFirstItemBottomSheet by rememberSaveable {
        // The view model is asked only for the initial value. rememberSaveable then keeps the flag
        // across configuration changes and process recreation, so it is not asked again.
        mutableStateOf(viewModel.shouldShowFirstItemSheet())
    }
    // With skipPartiallyExpanded set, the sheet opens straight to full height.
    val firstItemBottomSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    // Mark as shown once it is displayed
    LaunchedEffect(showFirstItemBottomSheet) {
        // This runs on first composition and whenever the flag changes. The sheet is recorded as
        // shown only while the flag is true, so a flag that starts false marks nothing.
        if (showFirstItemBottomSheet) {
            // The sheet is marked as soon as it appears, not when it is closed, so leaving the
            // screen with it open still counts as shown.
            viewModel.markFirstItemSheetShown()
        }
    }

    // The launcher is registered on every composition without conditions, as the activity result
    // API requires, and is used later by the scanner helpers.
    val barcodeScanLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // A cancelled result, or an OK result without the "scanned_value" extra, is dropped
            // without notice; processBarcodeResult only ever gets a non-null string.
            val scannedValue = result.data?.getStringExtra("scanned_value")
            // An empty string still passes this check and goes to the view model.
            if (scannedValue != null) {
                viewModel.processBarcodeResult(scannedValue)
            }
        }
    }

    // One LazyGridState serves the list view (a one-column grid), the grid view and the thumbnail
    // view, so switching between them keeps the same first-visible index.
    val gridState = rememberLazyGridState()
    // List states for table views
    val mainTableListState = rememberLazyListState()
    // The table uses two list states, one for the main columns and one for the frozen column,
    // which are saved and restored as a pair.
    val frozenTableListState = rememberLazyListState()
    // The table's horizontal offset is kept apart from the vertical states so it can be saved per
    // folder.
    val tableHorizontalScrollState = rememberScrollState()
    // This is saveable so that, after recreation, a return to the screen can still be recognised
    // as a return from elsewhere.
    var hasNavigatedAway by rememberSaveable { mutableStateOf(false) }
    // This uses plain remember, so the delete dialog closes if the composition is rebuilt.
    val showDeleteConfirmation = remember { mutableStateOf(false) }

    // The reload effect below restarts on every back stack change.
    val navBackStack by store.backStack.collectAsState()

    // Opens the barcode scanner screen
    val launchBarcodeScanner: () -> Unit = {
        launchScannerAsync(coroutineScope, viewModel, context, barcodeScanLauncher)
    }

    // Reload data when returning to this screen after navigating away.
    LaunchedEffect(navBackStack) {
        // Check if this screen is currently on top of the navigation stack
        val isScreenVisible = navBackStack.lastOrNull()?.let { key ->
            key is ItemsNavKey && key.collectionId == collectionId
        } ?: false
        // Example: the user opens an item's details, so the top key is not an ItemsNavKey and the
        // flag is set. Popping back makes this collection's ItemsNavKey the top again, so a forced
        // reload runs and the flag is cleared. An ItemsNavKey for another collection on top also
        // counts as away.
        if (isScreenVisible) {
            // On first composition the flag is false, so the initial load is left to the view
            // model and no extra reload runs.
            if (hasNavigatedAway) {
                // forceRefresh asks the view model to reload even if it already holds data.
                viewModel.loadCollectionItems(forceRefresh = true)
            }
            // The flag is cleared after the reload so later back stack changes that keep this
            // screen on top do not reload again.
            hasNavigatedAway = false
        } else {
            // Any top entry other than this collection's items screen marks the screen as left.
            hasNavigatedAway = true
        }
    }

    // Track scroll positions per folder (store in a map)
    val folderScrollPositions = remember { mutableStateMapOf<String?, FolderScrollPosition>() }

    // Track the last folder ID to detect changes
    var lastLoadedFolderId by remember { mutableStateOf(uiState.currentFolderId) }

    // Separate effect for scroll position ONLY
    LaunchedEffect(uiState.currentFolderId) {
        // On the first run lastLoadedFolderId equals the current id, so nothing is saved or
        // restored. The map key is nullable, so a null folder id is saved and restored under its
        // own entry like any other id.
        if (lastLoadedFolderId != uiState.currentFolderId) {
            // Save current scroll position of the folder we're leaving
            val previousFolderId = lastLoadedFolderId
            // Positions come from the shared states as they are when the effect runs, and are
            // filed under the folder being left. The map uses plain remember, so every saved
            // position is lost when ItemsScreen leaves the composition.
            folderScrollPositions[previousFolderId] = FolderScrollPosition(
                gridIndex = gridState.firstVisibleItemIndex,
                gridOffset = gridState.firstVisibleItemScrollOffset,
                mainTableIndex = mainTableListState.firstVisibleItemIndex,
                frozenTableIndex = frozenTableListState.firstVisibleItemIndex,
                horizontalScroll = tableHorizontalScrollState.value,
            )

            // Restore scroll position for the folder we're entering
            val savedPosition = folderScrollPositions[uiState.currentFolderId]
            // The restore runs on the screen's own scope rather than the effect's, so a quick
            // second folder change restarting this effect does not cancel a restore already under
            // way.
            coroutineScope.launch {
                // Restores the saved positions, or resets to the top for new folders.
                restoreScrollPosition(savedPosition, gridState, mainTableListState, frozenTableListState, tableHorizontalScrollState)
            }
            // The tracker is updated only after saving, so the next change files positions under
            // the right id. Example: moving from null to "A" saves under null and restores the
            // entry for "A"; moving back saves under "A" and restores the entry for null.
            lastLoadedFolderId = uiState.currentFolderId
        }
    }

    // Event handling
    LaunchedEffect(Unit) {
        // Events are collected once for the life of the composition. The handler gets the context,
        // the store and the State holder, so it can read current state while it handles each
        // event.
        viewModel.events.collect(ItemsEventHandler(context, store, uiStateHolder))
    }

    // Show unsupported field type dialog
    if (uiState.unsupportedFieldDialogState.isVisible) {
        // While this dialog is visible, none of the screen content below is composed: no dialogs,
        // no top bar, no list. Only the first-item sheet, which is outside this branch, can still
        // appear. Dismissing the dialog also leaves the screen.
        UnsupportedFieldDialog(
            isVisible = true,
            onUpdateClick = { context.openAppInStore() },
            onDismiss = {
                viewModel.dismissUnsupportedFieldDialog()
                store.navigateBack()
            }
        )
    } else {
        // Show inactive items info dialog
        if (uiState.showInactiveItemsInfoDialog) {
            // This dialog draws over the normal content, which is still composed in the same
            // branch.
            AppDialog(
                onDismissRequest = { viewModel.dismissInactiveItemsInfoDialog() },
                confirmButton = {
                    InactiveItemsInfoOkButton(
                        model = viewModel,
                    )
                },
                title = ComposableSingletons.inactiveItemsInfoTitle,
                text = ComposableSingletons.inactiveItemsInfoMessage,
            )
        }

        // Delete-items confirmation: the selection bar only raises the flag; the delete runs on confirm.
        ConfirmDialog(
            visible = isDeleteConfirmationShown(showDeleteConfirmation),
            title = stringResource(R.string.action_delete),
            message = stringResource(R.string.selection_mode_title, uiState.selectedItemIds.size),
            confirmText = stringResource(R.string.action_delete),
            onConfirm = {
                setDeleteConfirmationShown(showDeleteConfirmation, false)
                viewModel.deleteSelectedItems()
            },
            onDismiss = { setDeleteConfirmationShown(showDeleteConfirmation, false) },
        )

        // Main screen content
        CollectionDetailContent(
            collectionId = collectionId,
            collectionName = collectionName,
            state = uiState,
            model = viewModel,
            onBackClick = { store.navigateBack() },
            onFieldsClick = { navigateToFields(store, collectionId, collectionName) },
            onSortClick = { navigateToSortItems(store, collectionId, collectionName) },
            onItemLongPress = { itemId ->
                if (viewModel.canDeleteItems() && !uiState.isSelectionMode) {
                    // A long press starts selection only when the user may delete items and no
                    // selection is active. Inside selection mode a long press does nothing here,
                    // and taps toggle items through handleItemClick.
                    viewModel.startItemSelection(itemId)
                }
            },
            onItemClick = { itemId -> handleItemClick(viewModel, store, collectionId, uiStateHolder, itemId) },
            onExitSelection = { viewModel.stopItemSelection() },
            onSelectAll = { viewModel.selectAll() },
            onDeleteSelected = { setDeleteConfirmationShown(showDeleteConfirmation, true) },
            onEditSelected = { editSingleSelected(store, collectionId, uiStateHolder) },
            onAddClick = { addItemIfAllowed(viewModel, store, collectionId, uiStateHolder) },
            getImageUrl = { imagePath -> viewModel.getImageUrl(imagePath) },
            onSearchClick = {
                AppAnalytics.signal("search_click")
                viewModel.startSearchMode()
            },
            onHideSearch = { viewModel.stopSearchMode() },
            onSearchQueryChange = { query -> viewModel.updateSearchQuery(query) },
            onClearSearch = { clearSearchAndScrollToTop(viewModel, coroutineScope, gridState) },
            onTuneClick = { navigateToFilter(store, collectionId, collectionName) },
            onScanBarcodeClick = launchBarcodeScanner,
            onQuickScanClick = {
                AppAnalytics.signal("quick_scan_barcode")
                viewModel.startBarcodeProcessing()
                launchBarcodeScanner()
            },
            onViewTypeChange = { newViewType ->
                viewModel.setViewType(newViewType)
            },
            onAspectModeChange = { newAspectMode ->
                viewModel.updateAspectMode(newAspectMode)
            },
            onGridViewConfigChange = { newConfig ->
                viewModel.updateGridViewConfig(newConfig)
            },
            gridState = gridState,
            mainTableListState = mainTableListState,
            frozenTableListState = frozenTableListState,
            tableHorizontalScrollState = tableHorizontalScrollState,
        )
    }

    // First-time user bottom sheet
    if (showFirstItemBottomSheet) {
        // The sheet sits outside the dialog branch, so it depends only on its own flag. Each
        // choice clears the flag first. onDismiss only hides the sheet, because it was already
        // marked shown when it appeared.
        FirstItemBottomSheet(
            sheetState = firstItemBottomSheetState,
            hasBarcodeField = uiState.hasBarcodeField,
            onDismiss = { showFirstItemBottomSheet = false },
            onEnterManually = {
                showFirstItemBottomSheet = false
                viewModel.markFirstItemSheetShown()
                addItemIfAllowed(viewModel, store, collectionId, uiStateHolder)
            },
            onScanBarcode = {
                showFirstItemBottomSheet = false
                viewModel.startBarcodeProcessing()
                launchBarcodeScanner()
            },
            onImportFromExcel = {
                showFirstItemBottomSheet = false
                store.navigate(ImportNavKey(collectionId, collectionName))
            },
        )
    }
}

//endregion

@Composable
fun InactiveItemsInfoOkButton(model: ItemsViewModel) {
    // Keyed on the model, so the same dismiss action survives recomposition and is rebuilt only for
    // a new model.
    val dismissInactiveItemsInfo = remember(model) {
        // The action is built once for each model instance and passed as the button's click
        // handler.
        DismissInactiveItemsInfoAction(model)
    }
    // The button text is the shared okButtonText content from ComposableSingletons.
    TextButton(onClick = dismissInactiveItemsInfo, content = ComposableSingletons.okButtonText)
}

private fun navigateToFields(
    navStore: NavBackStackStore,
    collectionId: String,
    collectionName: String
) {
    // The fields screen is keyed by both id and name, so it can show the collection name without
    // loading it.
    navStore.navigate(FieldsNavKey(collectionId, collectionName))
}

private fun navigateToSortItems(
    navStore: NavBackStackStore,
    collectionId: String,
    collectionName: String
) {
    // Sort settings are opened with the same id and name pair as the fields and filter screens.
    navStore.navigate(SortItemsNavKey(collectionId, collectionName))
}

private fun addItemIfAllowed(
    model: ItemsViewModel,
    navStore: NavBackStackStore,
    collectionId: String,
    state: State<ItemsState>
) {
    // Navigation is passed to checkItemLimit as a callback, so the view model decides whether it
    // runs. The folder id is read when the callback runs, so the new item goes into the folder
    // open at that moment.
    model.checkItemLimit { navStore.navigate(NewItemNavKey(collectionId, folderId = state.value.currentFolderId)) }
}

// In selection mode a click toggles the item; otherwise it opens the editor or the details per the click setting.
private fun handleItemClick(
    model: ItemsViewModel,
    navStore: NavBackStackStore,
    collectionId: String,
    state: State<ItemsState>,
    id: String
) {
    // Selection mode takes priority: a tap only toggles the item, whatever the click setting is.
    if (state.value.isSelectionMode) {
        model.toggleItemSelection(id)
        return
    }
    // Example: with itemClickAction EDIT and edit rights, the tap opens the editor. With EDIT but
    // no edit rights, or with any other action, it opens the details screen.
    val clickAction = state.value.itemClickAction
    // Edit rights are checked first, so a user without them never reaches the editor through a
    // tap.
    return if (model.canEditItems() && clickAction == ItemClickAction.EDIT) {
        navStore.navigate(EditItemNavKey(id, collectionId))
    } else {
        navStore.navigate(ItemDetailsNavKey(id, collectionId))
    }
}

private fun editSingleSelected(
    navStore: NavBackStackStore,
    collectionId: String,
    state: State<ItemsState>
) {
    // The selection is read when the click happens, not when the top bar was composed.
    val selectedItemIds = state.value.selectedItemIds
    // Edit works only with exactly one selected id. With zero or several ids the call does nothing
    // and returns Unit.
    return if (selectedItemIds.size == 1) {
        navStore.navigate(EditItemNavKey(selectedItemIds.first(), collectionId))
    } else {
        Unit
    }
}

private fun clearSearchAndScrollToTop(
    model: ItemsViewModel,
    scope: CoroutineScope,
    gridState: LazyGridState
) {
    // The search is cleared in the view model first. The scroll then starts on a separate
    // coroutine and does not wait for the new results.
    model.clearSearch()
    // Only the grid state is scrolled; the table's list states keep their positions.
    scope.launch { scrollGridToTop(gridState) }
}

private fun navigateToFilter(
    navStore: NavBackStackStore,
    collectionId: String,
    collectionName: String
) {
    // The click is logged to analytics before the filter screen is pushed.
    AppAnalytics.signal("filter_click")
    navStore.navigate(FilterScreenNavKey(collectionId, collectionName))
}

private fun closeFabMenuAndAddItem(
    model: ItemsViewModel,
    showFabMenu: MutableState<Boolean>,
    navStore: NavBackStackStore,
    collectionId: String,
    state: State<ItemsState>
) {
    setFabMenuShown(showFabMenu, false)
    model.checkItemLimit {
        navStore.navigate(NewItemNavKey(collectionId, folderId = state.value.currentFolderId))
    }
}

private fun closeFabMenuAndImport(
    navStore: NavBackStackStore,
    collectionId: String,
    collectionName: String,
    showFabMenu: MutableState<Boolean>
) {
    setFabMenuShown(showFabMenu, false)
    navStore.navigate(ImportNavKey(collectionId, collectionName))
}

private fun isFabMenuShown(showFabMenu: MutableState<Boolean>) = showFabMenu.value

private fun setFabMenuShown(showFabMenu: MutableState<Boolean>, newState: Boolean) {
    showFabMenu.value = newState
}

/**
 * The delete confirmation flag is read and written only through this pair of helpers, so the
 * dialog and its callbacks share one MutableState.
 */
private fun isDeleteConfirmationShown(showDeleteConfirmation: MutableState<Boolean>) =
    showDeleteConfirmation.value

private fun setDeleteConfirmationShown(
    showDeleteConfirmation: MutableState<Boolean>,
    newState: Boolean
) {
    showDeleteConfirmation.value = newState
}

private fun launchScannerAsync(
    scope: CoroutineScope,
    model: ItemsViewModel,
    currentContext: Context,
    imageCaptureLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>
) {
    // The scanner start runs in a coroutine on the screen's scope, so it may suspend without
    // blocking the click handler. The three-argument call resolves to the top-level
    // launchBarcodeScanner, not to the lambda of the same name in ItemsScreen.
    scope.launch { launchBarcodeScanner(model, currentContext, imageCaptureLauncher) }
}

private fun readCurrentPhotoPath(currentPhotoPath: MutableState<String>) = currentPhotoPath.value

private fun closeFabMenuAndScan(
    model: ItemsViewModel,
    launchBarcodeScanner: () -> Unit,
    showFabMenu: MutableState<Boolean>
) {
    setFabMenuShown(showFabMenu, false)
    model.startBarcodeProcessing()
    launchBarcodeScanner()
}

/**
 * Builds the Scaffold and then the overlays: the display options sheet, the scanned-item sheet,
 * the folder context menu and the restriction sheet. These are composed after the Scaffold so they
 * draw over it. The overflow menu and display options flags are local remembered state, so they
 * reset when this composable leaves the composition.
 */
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
    getImageUrl: (String) -> String,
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
    // The store is taken again from the composition local rather than passed in; ItemsScreen uses
    // the same source.
    val store = LocalNavBackStackStore.current
    // The top bar owns the menu's open/closed state through this MutableState, which is passed
    // down instead of its value.
    val moreMenuExpanded = remember { mutableStateOf(false) }
    // The top bar's Display action sets this flag. The sheet clears it on dismiss or before it
    // navigates to the visible-fields screen.
    val isDisplayOptionsShown = remember { mutableStateOf(false) }
    // With skipPartiallyExpanded set, the display options sheet has no half-open state.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // A pinned behaviour keeps the app bar in place. Its nestedScrollConnection is attached only
    // in the list and grid views, not in the table.
    val scrollBehavior = TopAppBarDefaults.pinnedScrollBehavior()

    // Handle back press - unified back navigation
    when {
        // Back press handling follows the same order as the top bar: leave selection first, then
        // close search, and only then go through the view model.
        state.isSelectionMode -> {
            AppBackPressHandler(enabled = true, onBack = onExitSelection)
        }
        // Back while searching hides search; the query handling is left to onHideSearch.
        state.isSearchVisible -> {
            AppBackPressHandler(enabled = true, onBack = onHideSearch)
        }
        else -> {
            // Normal back goes to model.handleBackNavigation with onBackClick, and the view model
            // decides whether to call it. The lambda is rebuilt only when the model or onBackClick
            // changes.
            val handleBackNavigation = remember(model, onBackClick) {
                { model.handleBackNavigation(onBackClick) }
            }
            AppBackPressHandler(enabled = true, onBack = handleBackNavigation)
        }
    }

    // The summary bar sits in the bottomBar slot, so the paddingValues given to the body include
    // its height as well as the top bar's.
    Scaffold(
        topBar = {
            CollectionDetailTopBar(
                state = state,
                onExitSelection = onExitSelection,
                onSelectAll = onSelectAll,
                onEditSelected = onEditSelected,
                model = model,
                store = store,
                collectionId = collectionId,
                onDeleteSelected = onDeleteSelected,
                onMoveSelected = model::onMoveItemsClick,
                behavior = scrollBehavior,
                onSearchQueryChange = onSearchQueryChange,
                onSearchFilter = onTuneClick,
                onScanBarcodeClick = onScanBarcodeClick,
                onSearchClear = onClearSearch,
                onSearchClose = onHideSearch,
                collectionName = collectionName,
                onBack = onBackClick,
                onSearchOpen = onSearchClick,
                onSortClick = onSortClick,
                onFieldsClick = onFieldsClick,
                moreMenuExpanded = moreMenuExpanded,
                displayOptionsOpen = isDisplayOptionsShown
            )
        },
        bottomBar = {
                CollectionDetailSummary(state)
        },
        floatingActionButton = {
            if (!state.isSearchVisible) {
                // The floating buttons are left out entirely while search is open;
                // CollectionDetailFab also hides them during selection and when the user cannot
                // create items.
                CollectionDetailFab(
                    model = model,
                    gridState = gridState,
                    state = state,
                    onQuickScanClick = onQuickScanClick,
                    onAddItemClick = onAddClick
                )
            }
        }
    ) { paddingValues ->
        collectionDetailContent(
            state = state,
            viewModel = model,
            gridState = gridState,
            scrollBehavior = scrollBehavior,
            onItemClick = onItemClick,
            onItemLongClick = onItemLongPress,
            onFolderClick = model::onFolderClick,
            getImageUrl = getImageUrl,
            mainTableListState = mainTableListState,
            frozenTableListState = frozenTableListState,
            tableHorizontalScrollState = tableHorizontalScrollState,
            contentPadding = paddingValues
        )
    }

    // Display Options Bottom Sheet
    if (isDisplayOptionsShown.value) {
        // Each change is sent straight through the callbacks; the sheet gets its current values
        // from state, so it shows whatever the view model stores. The visible-fields action closes
        // the sheet and then opens the items view screen.
        DisplayOptionsBottomSheet(
            onDismissRequest = { isDisplayOptionsShown.value = false },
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
            onShowFieldLabelsChange = remember(model) { { value -> model.updateShowFieldLabels(value) } },
            onShowInactiveChange = remember(model) { { _ -> model.toggleShowInactive() } },
            onEditVisibleFieldsClick = remember(store, collectionId, isDisplayOptionsShown) { { setMenuExpandedOpenItemsView(store, collectionId, isDisplayOptionsShown) } }
        )
    }

    // Scanned Item Bottom Sheet
    state.scannedItemInfo?.let { scannedInfo ->
        ScannedItemBottomSheet(
            item = scannedInfo.item,
            currentQuantity = scannedInfo.currentQuantity,
            attr = scannedInfo.quantityAttributes,
            onDismiss = remember(model) { model::dismissQuantityUpdate },
            onQuantityUpdate = remember(model, scannedInfo) { { newQuantity -> updateScannedItemQuantity(model, scannedInfo, newQuantity) } },
            onEditItem = remember(model, store, scannedInfo, collectionId) { { dismissScannedItemAndEdit(model, store, scannedInfo, collectionId) } },
            getImageUrl = getImageUrl
        )
    }

    // Folder context menu
    state.contextMenuFolderId?.let { folderId ->
        val menuItems = buildList {
            // Example: a user who may delete but not edit gets a menu with only Delete. A user
            // with both rights gets Edit, Move and Delete, in that order.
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
            // The delete entry uses the theme's error colour to set it apart from the other
            // actions.
            if (model.canDeleteItems()) {
                add(ContextMenuItem(
                    text = stringResource(R.string.action_delete),
                    onClick = remember(model, folderId) { { model.onDeleteFolderClick(folderId) } },
                    textColor = MaterialTheme.colorScheme.error
                ))
            }
        }
        // The dialog is shown only when at least one action is allowed.
        if (menuItems.isNotEmpty()) {
            ContextMenuDialog(
                onDismiss = model::onDismissContextMenu,
                items = menuItems
            )
        } else {
            // No action is allowed, so the menu is closed right away
            model.onDismissContextMenu()
        }
    }
    
    // Restriction Bottom Sheet
    val restrictionSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // The sheet stays while restrictionType is non-null. Choosing upgrade dismisses the sheet
    // before the paywall is pushed, so it is not still showing when the user comes back.
    state.restrictionType?.let { type ->
        RestrictionBottomSheet(
            sheetState = restrictionSheetState,
            onDismiss = remember(model) { { model.dismissRestrictionSheet() } },
            onUpgradeClick = remember(model, store) { {
                // The sheet is dismissed first, in the same click, so the flag is cleared before
                // navigation.
                model.dismissRestrictionSheet()
                store.navigate(PaywallNavKey())
            } },
            restrictionType = type
        )
    }
}

// Top bar of the collection detail screen: selection, search or normal mode.
@Composable
private fun CollectionDetailTopBar(
    state: ItemsState,
    onExitSelection: () -> Unit,
    onSelectAll: () -> Unit,
    onEditSelected: () -> Unit,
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
    onScanBarcodeClick: () -> Unit,
    collectionName: String,
    onBack: () -> Unit,
    onSearchOpen: () -> Unit,
    onSortClick: () -> Unit,
    onFieldsClick: () -> Unit,
    moreMenuExpanded: MutableState<Boolean>,
    displayOptionsOpen: MutableState<Boolean>,
) {
    // Exactly one bar is shown: the selection bar wins over the search bar, which wins over the
    // normal bar.
    if (state.isSelectionMode) {
        // The count comes from the selected id set, so it never counts the same id twice.
        val selectionCount = state.selectedItemIds.size
        ItemsSelectionTopBar(
            selectedCount = selectionCount,
            onBackClick = onExitSelection,
            onSelectAll = onSelectAll,
            onEditSelected = onEditSelected,
            onDeleteSelected = onDeleteSelected,
            onDuplicateSelected =
                newItemFromSelectionAction(model, state, store, collectionId),
            onMoveSelected = onMoveSelected,
            onMarkActiveSelected = model::markSelectedItemsActive,
            onMarkInactiveSelected = model::markSelectedItemsInactive,
            canEdit = model.canEditItems(),
            scrollBehavior = behavior,
        )
    } else if (state.isSearchVisible && !state.isSelectionMode) {
        // Search callbacks are passed through unchanged; the query shown is whatever the view
        // model holds.
        ItemsSearchTopBar(
            query = state.searchQuery,
            onQueryChange = onSearchQueryChange,
            onBackClick = onSearchClose,
            onClearClick = onSearchClear,
            onTuneClick = onSearchFilter,
            onScanBarcodeClick = onScanBarcodeClick,
        )
    } else {
        // The back arrow here goes through model.handleBackNavigation, the same path as a system
        // back press in normal mode.
        ItemsNormalTopBar(
            title = collectionName,
            onBackClick = { model.handleBackNavigation(onBack) },
            onSearchClick = onSearchOpen,
            onSortClick = onSortClick,
            showOverflowMenu = moreMenuExpanded.value,
            onOverflowMenuChange = { expanded -> moreMenuExpanded.value = expanded },
            canManageFields = model.canManageFields(),
            canCreateItems = model.canCreateItems(),
            hasMinQuantityField = state.hasMinQuantityField,
            onFieldsClick = onFieldsClick,
            onDisplayClick = {
                AppAnalytics.signal("display_options_click")
                displayOptionsOpen.value = true
            },
            onGroupClick = {
                store.navigate(GroupItemsNavKey(collectionId, collectionName))
            },
            onLowStockClick = { model.toggleLowStockMode() },
            onImportClick = {
                store.navigate(ImportNavKey(collectionId, collectionName))
            },
            onExportClick = {
                model.checkExportAccess {
                    // The export screen is pushed only if checkExportAccess runs its callback.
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
    val selectedIds = state.selectedItemIds
    if (selectedIds.size == 1) {
        // The single id is captured when the click happens. The lambda reads the ItemsState passed
        // at composition, but the top bar recomposes on every new state, so that state is current.
        val sourceItemId = selectedIds.first()
        // Copying creates an item, so it goes through the same item limit check as the add button.
        model.checkItemLimit {
            // Selection is stopped only inside the callback, so a blocked copy leaves the
            // selection as it was.
            model.stopItemSelection()
            // sourceItemId names the item to copy from, and folderId places the new item in the
            // folder currently open.
            store.navigate(
                NewItemNavKey(
                    collectionId = collectionId,
                    sourceItemId = sourceItemId,
                    folderId = state.currentFolderId,
                )
            )
        }
    }
}

/**
 * The summary bar gets only the summary and loading flag, so it recomposes only as the state it is
 * given changes.
 */
@Composable
private fun CollectionDetailSummary(state: ItemsState) {
    ItemsSummaryBar(
        summaryState = state.summaryState,
        isLoading = state.isLoading,
    )
}

/**
 * Floating action buttons of the collection detail: add folder on the left,
 * quick scan and add item on the right. Hidden while selecting items.
 */
@Composable
private fun CollectionDetailFab(
    model: ItemsViewModel,
    gridState: LazyGridState,
    state: ItemsState,
    onQuickScanClick: () -> Unit,
    onAddItemClick: () -> Unit
) {
    // Both checks are made on every composition, so a change in rights shows or hides the buttons
    // on the next state.
    val canCreateItems = model.canCreateItems()
    // Visibility follows the grid's scroll through fabVisibilityState; in the table view this grid
    // state is not scrolled.
    val isFabVisible by gridState.fabVisibilityState()
    // Without create rights, or during selection, nothing is composed here at all, not even a
    // hidden AnimatedVisibility.
    if (canCreateItems && !state.isSelectionMode) {
        AnimatedVisibility(
            visible = isFabVisible,
            // Slides in from and out to the bottom edge
            enter = slideInVertically(initialOffsetY = { it }) + fadeIn(),
            exit = slideOutVertically(targetOffsetY = { it }) + fadeOut()
        ) {
            // The row fills the width with 32dp padding on the start side. SpaceBetween puts the
            // folder button at the start and the scan and add buttons together at the end.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 32.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Bottom
            ) {
                // Adding a folder is logged to analytics before the view model is told.
                AddFolderFab(
                    onClick = {
                        AppAnalytics.signal("add_new_folder")
                        model.onAddFolderClick()
                    }
                )
                Row(
                    horizontalArrangement = Arrangement.spacedBy(16.dp),
                    verticalAlignment = Alignment.Bottom
                ) {
                    // Quick scan needs a barcode field in the collection and edit rights, since a
                    // scan can change an item's quantity.
                    if (state.hasBarcodeField && model.canEditItems()) {
                        QuickScanFab(onQuickScanClick)
                    }
                    AddItemFab(onAddItemClick)
                }
            }
        }
    }
}

@Composable
private fun QuickScanFab(
    onClick: () -> Unit
) {
    // This button uses the label-overlay colours, which set it apart from the add item button.
    FloatingActionButton(
        modifier = Modifier.padding(8.dp),
        containerColor = AppTheme.colors.labelOverlayBackground,
        contentColor = AppTheme.colors.text2,
        onClick = onClick
    ) {
        // The barcode icon comes from a drawable resource at a fixed 24dp size.
        Icon(
            painter = painterResource(R.drawable.outline_barcode_24),
            contentDescription = stringResource(R.string.scan_barcode),
            modifier = Modifier.size(24.dp)
        )
    }
}

@Composable
private fun AddFolderFab(
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Modifier order sets the shape: the outer 16dp padding lies outside the circle, the
    // background then fills the circle, and the inner 4dp padding spaces the icon from its edge.
    IconButton(
        modifier = modifier
            .padding(16.dp)
            .background(
                color = AppTheme.colors.activeColorBackground,
                shape = CircleShape
            )
            .padding(4.dp),
        onClick = { onClick() },
    ) {
        // The 32dp icon is larger than the 24dp icons on the other floating buttons.
        Icon(
            modifier = Modifier.size(32.dp),
            imageVector = Icons.Rounded.Add,
            contentDescription = stringResource(R.string.action_add_folder),
            tint = AppTheme.colors.text1
        )
    }
}

/**
 * The add item button at the bottom of an ItemsScreen
 */
@Composable
fun AddItemFab(onClick: () -> Unit) {
    // Used for adding items; it takes only the click callback, so any rights check belongs to the
    // caller.
    FloatingActionButton(
        modifier = Modifier.padding(8.dp),
        containerColor = AppTheme.colors.headerBackground,
        contentColor = AppTheme.colors.text1,
        onClick = onClick
    ) {
        // The plus icon is described with the generic add string, not a folder-specific one.
        Icon(
            imageVector = Icons.Rounded.Add,
            contentDescription = stringResource(R.string.add),
            modifier = Modifier.size(24.dp)
        )
    }
}

/**
 * Stacks the breadcrumb, the group indicator and the filter chips above the item area. The
 * loading, empty or list content takes the remaining height through weight(1f) inside the Column.
 */
@Composable
private fun collectionDetailContent(
    state: ItemsState,
    viewModel: ItemsViewModel,
    gridState: LazyGridState,
    scrollBehavior: TopAppBarScrollBehavior,
    onItemClick: (String) -> Unit,
    onItemLongClick: (String) -> Unit,
    onFolderClick: (String, String) -> Unit,
    getImageUrl: (String) -> String,
    mainTableListState: LazyListState,
    frozenTableListState: LazyListState,
    tableHorizontalScrollState: ScrollState,
    contentPadding: PaddingValues,
) {
    // The Scaffold's padding is applied here, so the body sits between the top bar and the summary
    // bar.
    Column(modifier = Modifier.padding(contentPadding)) {
        // Folder navigation breadcrumb
        if (state.breadcrumbPath.isNotEmpty()) {
            // The breadcrumb appears only inside a folder path, when breadcrumbPath is non-empty.
            // Both callbacks are remembered on the view model alone.
            FolderBreadcrumb(
                breadcrumbPath = state.breadcrumbPath,
                onNavigateToRoot = remember(viewModel) { { viewModel.navigateToRootFolder() } },
                onBreadcrumbClick = remember(viewModel) { { folder: Folder -> viewModel.navigateToFolderFromBreadcrumb(folder.id, folder.name) } },
            )
        }
        // Show a group-by indicator above the items list when grouping is active.
        if (state.isGrouped) {
            // When grouping is on but the group config has no field label, no indicator is shown.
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
            onClearAll = remember(viewModel) { { viewModel.clearAllFilters() } },
        )
        // The checks are made in order: loading first, so an empty state is never shown while data
        // is still loading.
        when {
            state.isLoading -> {
                ItemsLoadingContent(
                    modifier = Modifier.weight(1f),
                )
            }

            // isEmpty picks the empty message; ItemsEmptyContent chooses between the low-stock,
            // search and plain messages.
            state.isEmpty -> {
                ItemsEmptyContent(
                    searchQuery = state.searchQuery,
                    filterState = state.filterState,
                    modifier = Modifier.weight(1f),
                )
            }

            else -> {
                // Item taps and long presses (details, edit, selection toggle) all go through
                // onItemClick / onItemLongClick; folder long presses open the folder menu.
                ItemsListGridContent(
                    uiState = state,
                    gridState = gridState,
                    scrollBehavior = scrollBehavior,
                    onItemClick = onItemClick,
                    onItemLongPress = onItemLongClick,
                    getImageUrl = getImageUrl,
                    onToggleSectionExpanded = remember(viewModel) { { groupKey: String -> viewModel.toggleSectionExpanded(groupKey) } },
                    onFolderClick = onFolderClick,
                    onFolderLongClick = remember(viewModel) { { folderId: String -> viewModel.onFolderLongClick(folderId) } },
                    canEditItems = viewModel.canEditItems(),
                    canDeleteItems = viewModel.canDeleteItems(),
                    shouldShowFolders = viewModel.shouldShowFolders(),
                    mainTableListState = mainTableListState,
                    frozenTableListState = frozenTableListState,
                    tableHorizontalScrollState = tableHorizontalScrollState,
                )
            }
        }
    }
}

/**
 * This is also the edit-visible-fields action of the display options sheet.
 */
private fun setMenuExpandedOpenItemsView(
    navigationStore: NavBackStackStore,
    collectionId: String,
    displayOptionsShown: MutableState<Boolean>,
) {
    // Close the menu before navigating away
    displayOptionsShown.value = false
    // The items view screen is keyed only by collection id.
    navigationStore.navigate(ItemsViewNavKey(collectionId))
}

private fun updateScannedItemQuantity(
    viewModel: ItemsViewModel,
    scannedItemInfo: ScannedItemInfo,
    quantity: BigDecimal,
) {
    // The analytics signal is sent before the update call.
    AppAnalytics.signal("quantity_update_from_scan")
    // The id is read through two levels, ScannedItemInfo.item and then its item, the same path
    // used when editing.
    viewModel.updateItemQuantity(scannedItemInfo.item.item.id, quantity)
}

private fun dismissScannedItemAndEdit(
    viewModel: ItemsViewModel,
    navigationStore: NavBackStackStore,
    scannedItemInfo: ScannedItemInfo,
    collectionId: String,
) {
    // The scanned-item sheet is dismissed before the editor is pushed, so it is gone when the user
    // comes back.
    viewModel.dismissQuantityUpdate()
    // The editor opens for the scanned item by id.
    navigationStore.navigate(
        EditItemNavKey(
            itemId = scannedItemInfo.item.item.id,
            collectionId = collectionId,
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
    // The cancel label is read once and used only as the close icon's description.
    val cancelLabel = stringResource(R.string.cancel)
    // The title puts the selection count into selection_mode_title, the same string the delete
    // dialog uses for its message.
    BasicTopAppBar(
        title = stringResource(R.string.selection_mode_title, selectedCount),
        icon = Icons.Rounded.Close,
        iconContentDescription = cancelLabel,
        onIconClick = onBackClick,
        scrollBehavior = scrollBehavior,
    ) {
        // The actions get only flags and callbacks; selection data stays in the caller.
        ItemsSelectionTopBarActions(
            onSelectAll = onSelectAll,
            onEditSelected = onEditSelected,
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

/**
 * Select all, move (editors) and delete are always shown; mark active/inactive, duplicate and
 * edit sit in the overflow menu.
 */
@Composable
private fun ItemsSelectionTopBarActions(
    onSelectAll: () -> Unit,
    onEditSelected: () -> Unit,
    selectedCount: Int,
    canEdit: Boolean,
    onMoveSelected: () -> Unit,
    onDeleteSelected: () -> Unit,
    onDuplicateSelected: () -> Unit,
    onMarkActiveSelected: () -> Unit,
    onMarkInactiveSelected: () -> Unit,
) {
    // The select-all button needs at least one selection; with nothing selected it never shows.
    if (selectedCount >= 1) {
        IconButton(onClick = onSelectAll) {
            ComposableSingletons.selectAllButtonIcon()
        }
    }
    if (canEdit) {
        // Move appears only for users who can edit.
        IconButton(onClick = onMoveSelected) {
            ComposableSingletons.moveButtonIcon()
        }
    }
    // Delete is always shown here; it only opens the confirmation dialog, and the items are
    // removed only on confirm.
    IconButton(onClick = onDeleteSelected) {
        ComposableSingletons.deleteButtonIcon()
    }
    // The menu's open flag is local to this bar, so it resets whenever selection mode ends and the
    // bar leaves the composition.
    var menuExpanded by remember { mutableStateOf(false) }
    Box(contentAlignment = Alignment.TopStart) {
        // The more button only opens the menu; the menu's own dismiss request closes it.
        IconButton(onClick = { menuExpanded = true }) {
            ComposableSingletons.moreButtonIcon()
        }
        // Every entry closes the menu before running its action.
        AppDropdownMenu(expanded = menuExpanded, onDismissRequest = { menuExpanded = false }) {
            if (canEdit) {
                // Marking active and inactive appear only for users who can edit.
                DropdownMenuItem(
                    text = { ComposableSingletons.markAsActiveText() },
                    onClick = {
                        menuExpanded = false
                        onMarkActiveSelected()
                    },
                )
                // Only marking inactive sends an analytics signal, after the action runs.
                DropdownMenuItem(
                    text = { ComposableSingletons.markAsInactiveText() },
                    onClick = {
                        menuExpanded = false
                        onMarkInactiveSelected()
                        AppAnalytics.signal("mark_as_inactive")
                    },
                )
            }
            // Duplicate and edit act on exactly one selected item.
            if (selectedCount == 1) {
                // Duplicate is not gated on edit rights here; the action it calls goes through the
                // item limit check.
                DropdownMenuItem(
                    text = { ComposableSingletons.duplicateText() },
                    onClick = {
                        menuExpanded = false
                        onDuplicateSelected()
                    },
                )
                // Edit needs both a single selection and edit rights.
                if (canEdit) {
                    // This calls editSingleSelected, which also checks for exactly one selected
                    // id.
                    DropdownMenuItem(
                        text = { Text(stringResource(R.string.action_edit)) },
                        onClick = {
                            menuExpanded = false
                            onEditSelected()
                        },
                    )
                }
            }
        }
    }
}

@Composable
private fun ItemsSearchTopBar(
    query: String,
    onQueryChange: (String) -> Unit,
    onTuneClick: () -> Unit,
    onScanBarcodeClick: () -> Unit,
    onClearClick: () -> Unit,
    onBackClick: () -> Unit,
) {
    // The search bar is a thin wrapper that hands every callback on to AppSearchBar unchanged.
    AppSearchBar(
        query = query,
        onQueryChange = onQueryChange,
        onTuneClick = onTuneClick,
        onScanBarcodeClick = onScanBarcodeClick,
        onClearClick = onClearClick,
        onBackClick = onBackClick,
    )
}

@Composable
internal fun ItemsNormalTopBar(
    title: String,
    onBackClick: () -> Unit,
    onSearchClick: () -> Unit,
    onSortClick: () -> Unit,
    showOverflowMenu: Boolean,
    onOverflowMenuChange: (Boolean) -> Unit,
    canManageFields: Boolean,
    canCreateItems: Boolean,
    hasMinQuantityField: Boolean,
    onFieldsClick: () -> Unit,
    onDisplayClick: () -> Unit,
    onGroupClick: () -> Unit,
    onLowStockClick: () -> Unit,
    onImportClick: () -> Unit = {},
    onExportClick: () -> Unit = {},
    scrollBehavior: TopAppBarScrollBehavior?,
) {
    // The back arrow is always shown. The search, sort and more buttons sit outside the menu, and
    // the more button toggles the menu from its current value.
    BasicTopAppBar(
        title = title,
        showBackButton = true,
        onBackClick = onBackClick,
        scrollBehavior = scrollBehavior,
        actions = {
            IconButton(onSearchClick) { Icon(Icons.Default.Search, "Search") }
            IconButton(onSortClick) { Icon(Icons.Default.Sort, "Sort View") }
            IconButton({ onOverflowMenuChange(!showOverflowMenu) }) { Icon(Icons.Default.MoreVert, "More") }

            AppDropdownMenu(
                expanded = showOverflowMenu,
                onDismissRequest = { onOverflowMenuChange(false) },
                modifier = Modifier.width(200.dp)
            ) {
                // Manage Fields appears only with field management rights.
                if (canManageFields) {
                    DropdownMenuItem(
                        text = { Text("Manage Fields") },
                        leadingIcon = { Icon(Icons.Default.Tune, null) },
                        onClick = { onOverflowMenuChange(false); onFieldsClick() }
                    )
                }
                // Display is always offered; it opens the display options sheet through
                // onDisplayClick.
                DropdownMenuItem(
                    text = { Text("Display") },
                    leadingIcon = { Icon(Icons.Default.ViewColumn, null) },
                    onClick = { onOverflowMenuChange(false); onDisplayClick() }
                )

                // Show Low Stock appears only when the collection has a minimum-quantity field.
                if (hasMinQuantityField) {
                    DropdownMenuItem(
                        text = { Text("Show Low Stock") },
                        leadingIcon = { Icon(Icons.Default.Warning, null) },
                        onClick = { onOverflowMenuChange(false); onLowStockClick() }
                    )
                }

                // Import appears only for users who can create items.
                if (canCreateItems) {
                    DropdownMenuItem(
                        text = { Text("Import") },
                        leadingIcon = { Icon(Icons.Default.Download, null) },
                        onClick = { onOverflowMenuChange(false); onImportClick() }
                    )
                }
                // Export is always listed; access is checked in the callback given by
                // CollectionDetailTopBar.
                DropdownMenuItem(
                    text = { Text("Export") },
                    leadingIcon = { Icon(Icons.Default.Share, null) },
                    onClick = { onOverflowMenuChange(false); onExportClick() }
                )
                // Group Items is always listed and opens the grouping screen.
                DropdownMenuItem(
                    text = { Text("Group Items") },
                    leadingIcon = { Icon(Icons.Default.Link, null) },
                    onClick = { onOverflowMenuChange(false); onGroupClick() }
                )
            }
        }
    )
}

@Composable
private fun ItemsLoadingContent(
    modifier: Modifier = Modifier
) {
    // The loading indicator takes the weighted modifier from the Column, so it fills the item
    // area.
    LoadingIndicator(modifier = modifier)
}

@Composable
internal fun ItemsEmptyContent(
    searchQuery: String,
    filterState: FilterState,
    modifier: Modifier = Modifier
) {
    // The message follows a priority order. Example: a low_stock_filter entry with the query "abc"
    // still gives low_stock_empty. With no such filter and a query of only spaces, isNotBlank is
    // false, so the plain empty message is shown.
    EmptyState(
        message = when {
            // Low stock is found by looking up the filter under the key low_stock_filter, not by a
            // separate flag.
            filterState.getFilter("low_stock_filter") != null ->
                stringResource(R.string.low_stock_empty)
            // A non-blank query with no low-stock filter gives the search message.
            searchQuery.isNotBlank() -> stringResource(R.string.empty_search)
            else -> stringResource(R.string.collection_items_empty)
        },
        icon = ImageVector.vectorResource(id = R.drawable.outline_package_2_24),
        modifier = modifier
    )
}

/**
 * Renders the items as a list, grid, thumbnails or table, cross-fading when the view type changes.
 */
@Composable
internal fun ItemsListGridContent(
    uiState: ItemsState,
    gridState: LazyGridState,
    scrollBehavior: TopAppBarScrollBehavior,
    onItemClick: (String) -> Unit,
    onItemLongPress: (String) -> Unit,
    getImageUrl: (String) -> String,
    onToggleSectionExpanded: (String) -> Unit,
    onFolderClick: (String, String) -> Unit,
    onFolderLongClick: (String) -> Unit,
    canEditItems: Boolean,
    canDeleteItems: Boolean,
    shouldShowFolders: Boolean,
    mainTableListState: LazyListState,
    frozenTableListState: LazyListState,
    tableHorizontalScrollState: ScrollState
) {
    // The scroll runs on this composable's scope, so a new query restarting the effect does not
    // cancel an animation already started.
    val scope = rememberCoroutineScope()

    // Jump back to the first item whenever a non-blank search query is entered
    LaunchedEffect(uiState.searchQuery) {
        // A blank query, such as a cleared search, does not scroll here; clearing scrolls through
        // clearSearchAndScrollToTop.
        if (uiState.searchQuery.isNotBlank()) {
            scope.launch {
                // Only the grid state moves to item 0; the table's list states are not touched.
                gridState.animateScrollToItem(0)
            }
        }
    }

    // The content uses the type given by AnimatedContent, not uiState.viewType, so the outgoing
    // view keeps drawing its own type while it fades out.
    AnimatedContent(
        targetState = uiState.viewType,
        transitionSpec = {
            fadeIn() togetherWith fadeOut()
        },
        label = "viewTypeTransition"
    ) { type ->
        ItemsViewTypeContent(
            state = uiState,
            scrollBehavior = scrollBehavior,
            gridState = gridState,
            hasSubFolders = shouldShowFolders,
            onSubFolderClick = onFolderClick,
            onSubFolderActions = onFolderLongClick,
            getImageUrl = getImageUrl,
            onGroupToggle = onToggleSectionExpanded,
            itemClick = onItemClick,
            itemLongPress = onItemLongPress,
            mainTableListState = mainTableListState,
            frozenTableListState = frozenTableListState,
            tableHorizontalScrollState = tableHorizontalScrollState,
            viewType = type,
        )
    }
}

// Content shown for each view type of the items list.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ItemsViewTypeContent(
    state: ItemsState,
    scrollBehavior: TopAppBarScrollBehavior,
    gridState: LazyGridState,
    hasSubFolders: Boolean,
    onSubFolderClick: (String, String) -> Unit,
    onSubFolderActions: (String) -> Unit,
    getImageUrl: (String) -> String,
    onGroupToggle: (String) -> Unit,
    itemClick: (String) -> Unit,
    itemLongPress: (String) -> Unit,
    mainTableListState: LazyListState,
    frozenTableListState: LazyListState,
    tableHorizontalScrollState: ScrollState,
    viewType: ItemsViewType,
) {
    when (viewType) {
        ItemsViewType.LIST -> {
            // Single-column card list rendered with a one-column LazyVerticalGrid.
            val aspectRatio = try {
                // valueOf matches constant names exactly and is case-sensitive, so any stored mode
                // that is not an exact name throws and falls back to SQUARE.
                ThumbAspectRatio.valueOf(state.aspectMode)
            } catch (e: Exception) {
                ThumbAspectRatio.SQUARE
            }
            // A one-column grid is used for the list, so it can share gridState with the grid and
            // thumbnail views. The bottom padding of 88dp leaves space after the last card.
            LazyVerticalGrid(
                columns = GridCells.Fixed(1),
                modifier = Modifier
                    .fillMaxSize()
                    .nestedScroll(scrollBehavior.nestedScrollConnection),
                state = gridState,
                contentPadding = PaddingValues(top = 8.dp, bottom = 88.dp),
                verticalArrangement = Arrangement.spacedBy(1.dp),
            ) {
                // When hasSubFolders is true, folders come before all items and are never grouped.
                if (hasSubFolders) {
                    items(
                        state.folders,
                        key = { it.id },
                        contentType = { "folder_card" }
                    ) { folder ->
                        FolderCard(
                            folder = folder,
                            itemCount = folder.itemCount,
                            isGridView = false,
                            isSelected = folder.id in state.selectedFolderIds,
                            onClick = { onSubFolderClick(folder.id, folder.name) },
                            onLongClick = { onSubFolderActions(folder.id) },
                            getImageUrl = getImageUrl
                        )
                    }
                }
                // When grouped, each section gets a header and then its items if expanded. Folder
                // ids, item ids and header keys must all be unique in one lazy grid, or it throws.
                if (state.isGrouped) {
                    for (section in state.groupedSections) {
                        // The "header_" prefix keeps a header key apart from item ids, so a group
                        // key equal to an item id does not clash.
                        item(key = "header_" + section.groupKey, contentType = "group_header") {
                            GroupHeader(
                                section.groupLabel,
                                section.items.size,
                                section.isExpanded,
                                { onGroupToggle(section.groupKey) }
                            )
                        }
                        // A collapsed section shows only its header, which still reports the full
                        // item count.
                        if (section.isExpanded) {
                            // Each expanded section draws a divider under every card except its
                            // last, found by comparing with != against the section's last element.
                            items(
                                section.items,
                                key = { it.item.id },
                                contentType = { "item_card" }
                            ) { itemWithFieldValues ->
                                RenderItemCard(
                                    itemWithFieldValues,
                                    state,
                                    aspectRatio,
                                    getImageUrl,
                                    itemClick,
                                    itemLongPress,
                                    showDivider = itemWithFieldValues != section.items.lastOrNull(),
                                )
                            }
                        }
                    }
                } else {
                    // Without grouping, every card keeps the default divider, the last one
                    // included.
                    items(
                        state.itemsWithFieldValues,
                        key = { it.item.id },
                        contentType = { "item_card" }
                    ) { itemWithFieldValues ->
                        RenderItemCard(
                            itemWithFieldValues,
                            state,
                            aspectRatio,
                            getImageUrl,
                            itemClick,
                            itemLongPress,
                        )
                    }
                }
            }
        }
        // The grid view shows field labels and passes the folder arguments, so folders appear when
        // hasSubFolders is true.
        ItemsViewType.GRID -> ItemsGridView(
            state, gridState,
            scrollBehavior,
            true, getImageUrl,
            itemClick,
            itemLongPress,
            onGroupToggle,
            hasSubFolders,
            onSubFolderClick,
            onSubFolderActions,
        )
        // The thumbnail view hides labels and omits the folder arguments, so ItemsGridView's
        // default leaves folders out there.
        ItemsViewType.THUMBNAIL -> ItemsGridView(
            state, gridState,
            scrollBehavior,
            false, getImageUrl,
            itemClick,
            itemLongPress,
            onGroupToggle,
        )
        // The table gets only the flat list of items: no folders and no grouping. It uses its own
        // list and horizontal states rather than gridState.
        ItemsViewType.TABLE -> ItemsTableView(
            state.itemsWithFieldValues,
            state.visibleFields,
            itemClick,
            itemLongPress,
            state.selectedItemIds,
            Modifier.fillMaxSize(),
            getImageUrl,
            mainTableListState,
            frozenTableListState,
            tableHorizontalScrollState,
        )
    }
}

@Composable
private fun RenderItemCard(
    itemWithFieldValues: ItemWithFieldValues,
    uiState: ItemsState,
    aspectRatio: ThumbAspectRatio,
    getImageUrl: (String) -> String,
    onItemClick: (String) -> Unit,
    onItemLongPress: (String) -> Unit,
    showDivider: Boolean = true,
) {
    // folderPath is looked up by item id and is null when the map has no entry. The click lambdas
    // are remembered on the callback and the item, so an unchanged card keeps the same lambdas.
    ItemCard(
        item = itemWithFieldValues.item,
        fieldValues = itemWithFieldValues.fieldValues,
        imagePath = itemWithFieldValues.item.imagePath,
        getImageUrl = getImageUrl,
        isSelected = itemWithFieldValues.item.id in uiState.selectedItemIds,
        aspectMode = aspectRatio,
        showFieldLabels = uiState.showFieldLabels,
        showDivider = showDivider,
        folderPath = uiState.itemFolderPaths[itemWithFieldValues.item.id],
        onClick = remember(onItemClick, itemWithFieldValues) { { onItemClick(itemWithFieldValues.item.id) } },
        onLongClick = remember(onItemLongPress, itemWithFieldValues) { { onItemLongPress(itemWithFieldValues.item.id) } },
    )
}

@Composable
private fun RenderItemGridCard(
    values: ItemWithFieldValues,
    state: ItemsState,
    showConfigLabels: Boolean,
    getImageUrl: (String) -> String,
    onItemClick: (String) -> Unit,
    onItemLongPress: (String) -> Unit,
) {
    // The aspect mode is parsed again for each card, with the same SQUARE fallback as the list
    // view.
    ItemGridCard(
        item           = values.item,
        fieldValues    = values.fieldValues,
        // Unknown aspect modes fall back to a square thumbnail
        aspectMode     = try
                        { ThumbAspectRatio.valueOf(state.aspectMode) }
                catch (e: Exception) { ThumbAspectRatio.SQUARE },
        showLabels     = showConfigLabels,
        showFieldLabels = state.showFieldLabels,
        imageUrl       = values.item.imagePath?.let { getImageUrl(it) },
        isSelected     = values.item.id in state.selectedItemIds,
        onClick        = { onItemClick(values.item.id) },
        onLongClick    = { onItemLongPress(values.item.id) },
    )
}


@Composable
private fun ItemsGridView(
    state: ItemsState,
    gridState: LazyGridState,
    scrollBehavior: TopAppBarScrollBehavior,
    showConfigLabels: Boolean,
    getImageUrl: (String) -> String,
    onItemClick: (String) -> Unit,
    onItemLongPress: (String) -> Unit,
    onToggleSectionExpanded: (String) -> Unit,
    showFolders: Boolean = false,
    onFolderClick: (folderId: String, folderName: String) -> Unit = { _, _ -> },
    onFolderLongClick: (folderId: String) -> Unit = {},
    canEditItems: Boolean = false,
    canDeleteItems: Boolean = false,
) {
    // The column count comes from gridViewConfig. GridCells.Fixed requires a count above zero.
    val columns = state.gridViewConfig.columns
    val gridCells = GridCells.Fixed(columns)
    val gridModifier = Modifier
        .fillMaxSize()
        .nestedScroll(scrollBehavior.nestedScrollConnection)
    val gridPadding = PaddingValues(bottom = 88.dp)
    val folderArrangement = Arrangement.spacedBy(1.dp)

    // The content lambda is remembered on every input it reads. State is one of the keys, so any
    // new ItemsState builds a fresh lambda.
    val gridContent: LazyGridScope.() -> Unit = remember(
        state, showFolders, onFolderClick, onFolderLongClick, canEditItems, canDeleteItems,
        showConfigLabels, getImageUrl, onItemClick, onItemLongPress, onToggleSectionExpanded
    ) {
        {
            // Folders use the index-based items overload and are keyed by folder id.
            if (showFolders) {
                val folderList = state.folders
                // The list is read once into a local, so the key and content lambdas index the
                // same list.
                items(
                    count = folderList.size,
                    key = { folderList[it].id },
                    contentType = { "folder_grid_card" }
                ) { index ->
                    val folder = folderList[index]
                    FolderGridCard(
                        folder             = folder,
                        itemCount          = folder.itemCount,
                        isSelected         = state.selectedFolderIds.contains(folder.id),
                        onClick            = { onFolderClick(folder.id, folder.name) },
                        onLongClick        = { onFolderLongClick(folder.id) },
                        getImageUrl        = getImageUrl,
                    )
                }
            }

            // Group headers span the full row through maxLineSpan, so the items after each header
            // start on a new row.
            if (state.isGrouped) {
                for (section in state.groupedSections) {
                    // Section headers span the full row
                    item(
                        key = "header_${section.groupKey}",
                        span = { GridItemSpan(maxLineSpan) },
                        contentType = "group_header"
                    ) {
                        // Toggling a header sends its group key to the view model.
                        GroupHeader(
                            groupLabel = section.groupLabel,
                            count = section.items.size,
                            isExpanded = section.isExpanded,
                            onToggle = { onToggleSectionExpanded(section.groupKey) }
                        )
                    }
                    if (section.isExpanded) {
                        // The section's items are read into a local so the key and content lambdas
                        // index the same list.
                        val sectionItems = section.items
                        items(
                            count = sectionItems.size,
                            key = { sectionItems[it].item.id },
                            contentType = { "item_card" }
                        ) { index ->
                            RenderItemGridCard(
                                sectionItems[index], state, showConfigLabels,
                                getImageUrl, onItemClick, onItemLongPress
                            )
                        }
                    }
                }
            } else {
                // Without grouping, items follow the folders in one flow, each keyed by item id.
                val ungroupedItems = state.itemsWithFieldValues
                items(
                    count = ungroupedItems.size,
                    key = { ungroupedItems[it].item.id },
                    contentType = { "item_card" }
                ) { index ->
                    RenderItemGridCard(
                        ungroupedItems[index], state, showConfigLabels,
                        getImageUrl, onItemClick, onItemLongPress
                    )
                }
            }
        }
    }

    // The 1dp spacing applies in both directions between every pair of cells, not only between
    // folders.
    LazyVerticalGrid(
        columns = gridCells,
        modifier = gridModifier,
        state = gridState,
        contentPadding = gridPadding,
        verticalArrangement = folderArrangement,
        horizontalArrangement = folderArrangement,
        content = gridContent
    )
}

@Preview
@Composable
private fun ItemsListContentPreview() {
    AppTheme {
    }
}

@Preview
@Composable
private fun ItemsEmptyStatePreview() {
    AppTheme {
    }
}
