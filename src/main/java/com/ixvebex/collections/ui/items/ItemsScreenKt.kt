package com.ixvebex.collections.ui.items

import android.app.Activity
import android.content.Context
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
import com.ixvebex.collections.core.components.UnsupportedFieldDialog
import com.ixvebex.collections.core.data.analytics.AppAnalytics
import com.ixvebex.collections.core.di.DI
import com.ixvebex.collections.core.navigation.CollectionInfoNavKey
import com.ixvebex.collections.core.navigation.ItemEditorNavKey
import com.ixvebex.collections.core.navigation.ItemViewerNavKey
import com.ixvebex.collections.core.navigation.ItemsNavKey
import com.ixvebex.collections.core.navigation.LocalNavBackStackStore
import com.ixvebex.collections.core.utils.openAppInStore
import com.ixvebex.collections.ui.items.components.FirstItemBottomSheet
import kotlinx.coroutines.launch

//region Main Composable

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ItemsScreen(
    collectionId: String,
    collectionName: String,
) {
    val context = LocalContext.current
    val store = LocalNavBackStackStore.current
    val viewModel = viewModel { DI.provideItemsViewModel(collectionId) }

    val uiState by viewModel.uiState.collectAsState()
    val coroutineScope = rememberCoroutineScope()

    // Show FirstItemBottomSheet for first-time users
    var showFirstItemBottomSheet by rememberSaveable {
        // Evaluated only when no saved value exists. After recreation the saved flag wins over a
        // fresh query.
        mutableStateOf(viewModel.shouldShowFirstItemSheet())
    }
    val firstItemBottomSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    // Mark as shown once it is displayed
    LaunchedEffect(showFirstItemBottomSheet) {
        if (showFirstItemBottomSheet) {
            // Marked as soon as the sheet is visible, so dismissing it without acting still
            // prevents it from appearing again.
            viewModel.markFirstItemSheetShown()
        }
    }

    val barcodeScanLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // Cancelled scans, and results without the "scanned_value" extra, are ignored.
            val scannedValue = result.data?.getStringExtra("scanned_value")
            if (scannedValue != null) {
                viewModel.processBarcodeResult(scannedValue)
            }
        }
    }

    val gridState = rememberLazyGridState()
    // List states for table views
    val plainListState = rememberLazyListState()
    // Together with the horizontal state, this is saved and restored per folder by the effect
    // below.
    val detailedListState = rememberLazyListState()
    val detailedHorizontalScrollState = rememberScrollState()
    var hasNavigatedAway by rememberSaveable { mutableStateOf(false) }

    val navBackStack by store.backStack.collectAsState()

    // Opens the barcode scanner screen
    val launchBarcodeScanner: () -> Unit = {
        coroutineScope.launch {
            barcodeScanLauncher.launch(viewModel.createBarcodeScanIntent(context))
        }
    }

    // Reload data when returning to this screen after navigating away.
    LaunchedEffect(navBackStack) {
        // Check if this screen is currently on top of the navigation stack
        val isScreenVisible = navBackStack.lastOrNull()?.let { key ->
            key is ItemsNavKey && key.collectionId == collectionId
        } ?: false
        // The top key must match both the type and this collection id. An empty back stack counts
        // as not visible.
        if (isScreenVisible) {
            // Refresh only after the screen was covered and has come back, not on the first
            // visible pass. The flag is saveable, so recreation alone does not trigger a reload.
            if (hasNavigatedAway) {
                viewModel.loadCollectionItems(forceRefresh = true)
            }
            hasNavigatedAway = false
        } else {
            hasNavigatedAway = true
        }
    }

    // Track scroll positions per folder (store in a map)
    val folderScrollPositions = remember { mutableStateMapOf<String?, FolderScrollPosition>() }

    // Track the last folder ID to detect changes
    var lastLoadedFolderId by remember { mutableStateOf(uiState.currentFolderId) }

    // Separate effect for scroll position ONLY
    LaunchedEffect(uiState.currentFolderId) {
        // On first composition this equals the current folder, so nothing is saved or restored
        // until the folder actually changes.
        if (lastLoadedFolderId != uiState.currentFolderId) {
            // Save current scroll position of the folder we're leaving
            val previousFolderId = lastLoadedFolderId
            // Saving must happen before any scroll below, since it reads the live states. A null
            // key is a valid folder id here. The map is held with plain remember, so saved
            // positions are lost on recreation.
            folderScrollPositions[previousFolderId] = FolderScrollPosition(
                scrollIndex = gridState.firstVisibleItemIndex,
                scrollOffset = gridState.firstVisibleItemScrollOffset,
                plainListScrollIndex = plainListState.firstVisibleItemIndex,
                detailedListScrollIndex = detailedListState.firstVisibleItemIndex,
                detailedHorizontalScrollState = detailedHorizontalScrollState.value,
            )

            // Restore scroll position for the folder we're entering
            val savedPosition = folderScrollPositions[uiState.currentFolderId]
            // Launched in the screen scope rather than the effect, so a later folder change does
            // not cancel a restore already in progress.
            coroutineScope.launch {
                if (savedPosition != null) {
                    // Restore saved scroll positions
                    gridState.scrollToItem(
                        index = savedPosition.scrollIndex,
                        scrollOffset = savedPosition.scrollOffset
                    )
                    plainListState.scrollToItem(savedPosition.plainListScrollIndex)
                    detailedListState.scrollToItem(savedPosition.detailedListScrollIndex)
                    // The horizontal state holds a pixel value rather than an item index, so it is
                    // restored by scrolling to that value.
                    detailedHorizontalScrollState.animateScrollTo(savedPosition.detailedHorizontalScrollState)
                } else {
                    // Reset to top for new folders
                    gridState.scrollToItem(0)
                    plainListState.scrollToItem(0)
                    detailedListState.scrollToItem(0)
                    detailedHorizontalScrollState.animateScrollTo(0)
                }
            }
            // Updated right away, while the scrolls above run asynchronously. The next change then
            // saves against the folder just entered.
            lastLoadedFolderId = uiState.currentFolderId
        }
    }

    // Event handling
    LaunchedEffect(Unit) {
        // Keyed on Unit, so the collector starts once and runs for as long as this screen stays in
        // composition.
        viewModel.events.collect { event ->
            handleItemsEvent(event, context, store, uiState)
        }
    }

    // Show unsupported field type dialog
    if (uiState.unsupportedFieldDialogState.isVisible) {
        // This dialog replaces the whole screen content, and dismissing it also leaves the screen.
        UnsupportedFieldDialog(
            isAddMode = true,
            onUpdateApp = { context.openAppInStore() },
            onDismiss = {
                viewModel.dismissUnsupportedFieldDialog()
                store.navigateBack()
            }
        )
    } else {
        // Show inactive items info dialog
        if (uiState.showInactiveItemsInfoDialog) {
            AppDialog(
                onDismissRequest = { viewModel.dismissInactiveItemsInfoDialog() },
                content = {
                    InactiveItemsInfoDialogContent(
                        viewModel = viewModel,
                    )
                },
                title = { InactiveItemsInfoDialogTitle() },
                text = { InactiveItemsInfoDialogText() },
            )
        }

        // Main screen content
        CollectionDetailContent(
            collectionId = collectionId,
            collectionName = collectionName,
            uiState = uiState,
            viewModel = viewModel,
            onBackClick = { store.navigateBack() },
            onBackPressed = { store.navigateTopLevel(ItemsNavKey(collectionId, collectionName)) },
            onCloseFolderClick = {
                store.navigateTopLevel(ItemsNavKey(collectionId, collectionName))
            },
            onSearchOrBackPressed = {
                when {
                    // Order matters: leave search first, then selection, then go to the parent
                    // folder, and only then leave the screen.
                    uiState.isInSearchMode -> viewModel.stopSearchMode()
                    uiState.isSelectionMode -> viewModel.stopItemSelection()
                    // The name comes from the loaded collection and falls back to an empty string
                    // while that is still null.
                    uiState.currentFolder.hasParent -> store.navigateTopLevel(ItemsNavKey(collectionId, uiState.userCollection?.name.orEmpty(), folderId = uiState.currentFolder.parentId))
                    else -> store.navigateBack()
                }
            },
            onItemLongClick = { itemId ->
                if (viewModel.canDeleteItems() && !uiState.isSelectionMode) {
                    // Selection starts only when deleting is allowed. A long press while already
                    // selecting does nothing.
                    viewModel.startItemSelection(itemId)
                }
            },
            onItemClick = { itemId ->
                if (uiState.isSelectionMode) {
                    viewModel.toggleItemSelection(itemId)
                } else {
                    // Prefers the loaded collection's id and falls back to the route argument
                    // until the collection is loaded.
                    store.navigate(ItemViewerNavKey(uiState.userCollection?.id ?: collectionId, itemId))
                }
            },
            onStopSelectionClick = { viewModel.stopItemSelection() },
            onSelectAllClick = { viewModel.selectAll() },
            onDeleteClick = { viewModel.deleteSelectedItems() },
            onCreateClick = {
                store.navigate(
                    ItemEditorNavKey(
                        collectionId = uiState.userCollection?.id ?: collectionId,
                    )
                )
            },
            getImageUrlFromPath = { imagePath -> viewModel.getImageUrl(imagePath) },
            onSearchClick = {
                AppAnalytics.signal("search_click")
                viewModel.startSearchMode()
            },
            onClearSearchClick = { viewModel.stopSearchMode() },
            onSearchQueryChange = { query -> viewModel.updateSearchQuery(query) },
            onNavigateToFolder = {
                viewModel.updateSearchQuery("")
                coroutineScope.launch {
                    // Only the grid is reset here. The list states follow the folder-change effect
                    // above.
                    gridState.scrollToItem(0)
                }
            },
            onInfoClick = { store.navigate(CollectionInfoNavKey(collectionId, collectionName)) },
            launchBarcodeScanner = launchBarcodeScanner,
            onScanClick = {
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
            plainListState = plainListState,
            detailedListState = detailedListState,
            detailedHorizontalScrollState = detailedHorizontalScrollState,
        )
    }

    // First-time user bottom sheet
    if (showFirstItemBottomSheet) {
        // Drawn outside the dialog branch, so it can appear whether or not the unsupported-field
        // dialog is showing.
        FirstItemBottomSheet(
            sheetState = firstItemBottomSheetState,
            hasBarcodeField = uiState.hasBarcodeField,
            onDismiss = { showFirstItemBottomSheet = false },
            onNavigateToEditor = {
                showFirstItemBottomSheet = false
                viewModel.markFirstItemSheetShown()
                store.navigate(
                    ItemEditorNavKey(
                        collectionId = uiState.userCollection?.id ?: collectionId,
                    )
                )
            },
            onScanBarcode = {
                showFirstItemBottomSheet = false
                viewModel.startBarcodeProcessing()
                launchBarcodeScanner()
            },
            onNavigateToInfo = {
                showFirstItemBottomSheet = false
                store.navigate(CollectionInfoNavKey(collectionId, collectionName))
            },
        )
    }
}

//endregion
