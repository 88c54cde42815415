/*
 * Drives the items screen of one collection. It keeps a single ItemsState flow that the UI
 * observes, plus a one-shot ItemsEvent flow for navigation and toasts. Startup loads folders and
 * items, then subscribes to search text, grouping changes, folder-picker results, filter state and
 * preferences. Search text, filter, show-inactive, grouping and folder changes all rerun
 * searchItems, which fetches items for a folder scope, trims them to the visible fields, attaches
 * summaries and regroups them. Folder navigation must write currentFolderId into state before it
 * reloads the breadcrumb, the folders and the items, because each of those loads reads the current
 * folder from state. Selection, barcode scanning and the view-config setters change state and then
 * either save a setting or start a forced reload.
 */
package com.ixvebex.collections.ui.items

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixvebex.collections.core.data.FolderPickerResultManager
import com.ixvebex.collections.core.data.model.FilterState
import com.ixvebex.collections.core.data.model.ItemWithFieldValues
import com.ixvebex.collections.core.data.repositories.ItemsRepository
import com.ixvebex.collections.core.data.repositories.MediaStorageRepository
import com.ixvebex.collections.core.data.repositories.PreferencesManager
import com.ixvebex.collections.core.data.statemanager.FilterStateManager
import com.ixvebex.collections.core.data.statemanager.GroupingStateManager
import com.ixvebex.collections.core.data.statemanager.ItemsGroupingManager
import com.ixvebex.collections.core.data.usecases.analytics.UpdateAnalyticsUseCase
import com.ixvebex.collections.core.data.usecases.collectionpreferences.GetViewConfigUseCase
import com.ixvebex.collections.core.data.usecases.collectionpreferences.GetVisibleFieldsUseCase
import com.ixvebex.collections.core.data.usecases.collectionpreferences.UpdateViewConfigUseCase
import com.ixvebex.collections.core.data.usecases.dropdown.GetDropdownUseCase
import com.ixvebex.collections.core.data.usecases.fields.GetFieldsUseCase
import com.ixvebex.collections.core.data.usecases.folders.DeleteFolderUseCase
import com.ixvebex.collections.core.data.usecases.folders.GetFolderAncestorsUseCase
import com.ixvebex.collections.core.data.usecases.folders.GetFolderByIdUseCase
import com.ixvebex.collections.core.data.usecases.folders.GetFolderDescendantsUseCase
import com.ixvebex.collections.core.data.usecases.folders.GetFoldersUseCase
import com.ixvebex.collections.core.data.usecases.folders.MoveFolderToFolderUseCase
import com.ixvebex.collections.core.data.usecases.items.DeleteItemsUseCase
import com.ixvebex.collections.core.data.usecases.items.FindItemByBarcodeUseCase
import com.ixvebex.collections.core.data.usecases.items.GetItemSummariesUseCase
import com.ixvebex.collections.core.data.usecases.items.GetItemsWithFieldValuesUseCase
import com.ixvebex.collections.core.data.usecases.items.MoveItemsToFolderUseCase
import com.ixvebex.collections.core.data.usecases.items.UpdateItemActiveUseCase
import com.ixvebex.collections.core.data.usecases.items.UpdateItemQuantityUseCase
import com.ixvebex.collections.core.data.usecases.settings.GetSettingUseCase
import com.ixvebex.collections.core.permissions.PermissionsManager
import com.ixvebex.collections.core.restrictions.RestrictionManager
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.components.UnsupportedFieldDialogState
import com.ixvebex.collections.core.restrictions.RestrictionType
import kotlinx.coroutines.launch
import com.ixvebex.collections.R
import com.ixvebex.collections.core.data.FolderPickerMoveType
import com.ixvebex.collections.core.data.FolderPickerResult
import com.ixvebex.collections.core.data.errors.GeneralError
import com.ixvebex.collections.core.utils.getString
import com.ixvebex.collections.core.data.model.ItemsViewType
import com.ixvebex.collections.core.exceptions.UnknownFieldTypeException
import com.ixvebex.collections.core.exceptions.unknownFieldTypeCause
import com.ixvebex.collections.core.data.model.FolderScope
import com.ixvebex.collections.core.constants.BarcodeFormats
import com.ixvebex.collections.core.data.model.FilterValue
import com.ixvebex.collections.core.data.model.field.Dropdown
import com.ixvebex.collections.core.data.model.settings.barcodeFormats
import com.ixvebex.collections.core.data.model.field.Field
import com.ixvebex.collections.core.data.repositories.GridConfig
import com.ixvebex.collections.core.data.repositories.ViewConfig
import com.ixvebex.collections.core.data.model.field.SystemKey
import com.ixvebex.collections.core.data.model.field.types.FieldTypeQuantity
import java.math.BigDecimal

/**
 * Every operation is scoped to collectionId. The same id selects this collection's entry from the
 * shared filter and grouping managers, and it is used to ignore grouping changes and folder-picker
 * results that belong to other collections.
 */
@OptIn(ExperimentalCoroutinesApi::class, FlowPreview::class)
class ItemsViewModel(
    val collectionId: String,
    private val getItemsWithFieldValuesUseCase: GetItemsWithFieldValuesUseCase,
    private val getItemSummariesUseCase: GetItemSummariesUseCase,
    private val deleteItemsUseCase: DeleteItemsUseCase,
    private val mediaStorageRepository: MediaStorageRepository,
    private val getViewConfigUseCase: GetViewConfigUseCase,
    private val updateViewConfigUseCase: UpdateViewConfigUseCase,
    private val getBarcodeFormatsUseCase: GetSettingUseCase<List<String>>,
    private val getFieldsUseCase: GetFieldsUseCase,
    private val getDropdownUseCase: GetDropdownUseCase,
    private val getVisibleFieldsUseCase: GetVisibleFieldsUseCase,
    private val filterStateManager: FilterStateManager,
    private val groupingStateManager: GroupingStateManager,
    private val permissionsManager: PermissionsManager,
    private val findItemByBarcodeUseCase: FindItemByBarcodeUseCase,
    private val updateItemQuantityUseCase: UpdateItemQuantityUseCase,
    private val updateItemActiveUseCase: UpdateItemActiveUseCase,
    private val itemsGroupingManager: ItemsGroupingManager,
    private val getFoldersUseCase: GetFoldersUseCase,
    private val getFolderByIdUseCase: GetFolderByIdUseCase,
    private val getFolderAncestorsUseCase: GetFolderAncestorsUseCase,
    private val getFolderDescendantsUseCase: GetFolderDescendantsUseCase,
    private val deleteFolderUseCase: DeleteFolderUseCase,
    private val moveItemsToFolderUseCase: MoveItemsToFolderUseCase,
    private val moveFolderToFolderUseCase: MoveFolderToFolderUseCase,
    private val folderPickerResultManager: FolderPickerResultManager,
    private val restrictionManager: RestrictionManager,
    private val itemsRepository: ItemsRepository,
    private val updateAnalyticsUseCase: UpdateAnalyticsUseCase,
    private val preferencesManager: PreferencesManager,
) : ViewModel() {

    // Holds the last successful search result with every field value kept. applyGrouping groups
    // this list rather than the view-trimmed items, so the grouping manager sees all field values,
    // and hidden ones are stripped afterwards by filterFieldValuesInSections.
    private var allItemsWithAllFields: List<ItemWithFieldValues> = emptyList()

    // Each update reads the current value, copies it with some fields changed and writes the whole
    // object back. A copy taken before a suspension point can therefore overwrite fields that
    // another coroutine changed in the meantime.
    private val _uiState = MutableStateFlow(ItemsState())
    val uiState: StateFlow<ItemsState> = _uiState.asStateFlow()

    // This is a MutableSharedFlow with no replay and no buffer. emit suspends until every current
    // collector has received the event, and an event emitted while nothing is collecting is
    // dropped.
    private val _events = MutableSharedFlow<ItemsEvent>()
    val events: SharedFlow<ItemsEvent> = _events.asSharedFlow()

    // Holds the raw search text that feeds the debounced pipeline in init. uiState.searchQuery
    // holds the same text for the text field and for every other path that reruns a search.
    private val _searchQuery = MutableStateFlow("")

    // Points to the coroutine started by the latest searchItems call. Each new search cancels it,
    // so an older, slower query cannot write its results over a newer one.
    private var searchJob: Job? = null

    init {
        loadFolders()
        loadCollectionItems(forceRefresh = true)

        // Debounced search; the initial empty query is skipped because the items were just loaded above.
        _searchQuery
            .drop(1)
            .debounce(300L)
            .distinctUntilChanged()
            .flatMapLatest { query ->
                searchItems(collectionId, query)
                // searchItems starts its own coroutine and returns at once, so the inner flow is
                // empty and flatMapLatest only serves to run that side effect once per distinct
                // debounced query. For example, typing "a", "ab" and "abc" within 300 ms produces
                // a single search for "abc".
                emptyFlow<Unit>()
            }
            .launchIn(viewModelScope)

        // The grouping manager is shared by all collections, so only changes whose collectionId
        // matches this one reach onGroupingChanged.
        groupingStateManager.groupingChanges.onEach { change ->
            if (change.collectionId == collectionId) {
                onGroupingChanged(change.fieldId)
            }
        }.launchIn(viewModelScope)

        // Picker results are shared between collections, so a result is handled only when its
        // collectionId matches. The move itself runs in handleFolderPickerResult's own coroutine.
        folderPickerResultManager.results
            .onEach { result ->
                if (result.collectionId == collectionId) {
                    handleFolderPickerResult(result)
                }
            }
            .launchIn(viewModelScope)

        // A collection with no entry in the map is treated as an empty FilterState. State is
        // written, and the search rerun, only when the filter for this collection actually differs
        // from the one already held, which skips emissions that repeat the state
        // loadCollectionItems copied in.
        filterStateManager.currentFilterState.onEach { filterMap ->
            val newFilterStateForThisCollection = filterMap[collectionId] ?: FilterState()
            if (_uiState.value.filterState != newFilterStateForThisCollection) {
                _uiState.value = _uiState.value.copy(
                    filterState = newFilterStateForThisCollection
                )
                searchItems(collectionId, _uiState.value.searchQuery)
            }
        }.launchIn(viewModelScope)

        // Only stores the tap behaviour for the UI; a change here does not trigger any reload.
        preferencesManager.getItemClickAction().onEach { action ->
            _uiState.value = _uiState.value.copy(itemClickAction = action)
        }.launchIn(viewModelScope)

        // Every emission, including the first, stores the flag and reruns the search with the
        // current query. Because searchItems cancels the previous job, a search started here
        // supersedes the forced load from init if it arrives later.
        preferencesManager.getShowInactiveItemsFlow(collectionId)
            .onEach { showInactive ->
                _uiState.value = _uiState.value.copy(showInactive = showInactive)
                searchItems(collectionId, _uiState.value.searchQuery)
            }
            .launchIn(viewModelScope)
    }

    // Permission helpers
    fun canCreateItems() = permissionsManager.canCreateItems(collectionId)
    // These thin wrappers forward to the permissions manager for this collection. The folder and
    // item actions below use them as guards and return silently when a permission is missing.
    fun canEditItems() = permissionsManager.canEditItems(collectionId)
    fun canDeleteItems() = permissionsManager.canDeleteItems(collectionId)
    fun canManageFields() = permissionsManager.canManageFields(collectionId)

    // Check if user can add item (checks restriction before navigation)
    fun checkItemLimit(onAllowed: () -> Unit) {
        // onAllowed runs inside this coroutine after the total count has been read, not before
        // checkItemLimit returns. When the limit is reached, restrictionType is set so the UI can
        // show the upgrade sheet, and onAllowed is not called.
        viewModelScope.launch {
            try {
                val currentCount = itemsRepository.getTotalItemCount()
                if (restrictionManager.canCreateItem(currentCount.toInt())) {
                    onAllowed()
                } else {
                    // Show upgrade sheet
                    _uiState.value = _uiState.value.copy(
                        restrictionType = RestrictionType.Items
                    )
                }
            } catch (e: Exception) {
                // On error, allow the create attempt (fail open)
                e.printStackTrace()
                onAllowed()
            }
        }
    }

    // Works like checkItemLimit, but when creation is allowed it emits a navigation event that
    // carries the scanned barcode instead of calling a callback. processBarcodeResult calls it
    // once a scan finds no matching item.
    private fun checkItemLimitForBarcodeScan(barcode: String) {
        viewModelScope.launch {
            try {
                val currentCount = itemsRepository.getTotalItemCount()
                if (restrictionManager.canCreateItem(currentCount.toInt())) {
                    _events.emit(ItemsEvent.NavigateToNewItem(collectionId, barcode))
                } else {
                    _uiState.value = _uiState.value.copy(
                        restrictionType = RestrictionType.Items
                    )
                }
            } catch (e: Exception) {
                // On error, allow the scan (fail open)
                e.printStackTrace()
                _events.emit(ItemsEvent.NavigateToNewItem(collectionId, barcode))
            }
        }
    }

    // Unlike the item limit, this check is synchronous: onAllowed either runs before the method
    // returns or not at all.
    fun checkExportAccess(onAllowed: () -> Unit) {
        if (restrictionManager.canExportToExcel()) {
            onAllowed()
        } else {
            _uiState.value = _uiState.value.copy(
                restrictionType = RestrictionType.Export
            )
        }
    }

    // Setting restrictionType to null hides the upgrade sheet that was opened by the item-limit or
    // export checks.
    fun dismissRestrictionSheet() {
        _uiState.value = _uiState.value.copy(restrictionType = null)
    }

    // Starts the analytics update in its own coroutine, so the load that calls it does not wait
    // for it.
    private fun updateAnalytics() {
        viewModelScope.launch {
            updateAnalyticsUseCase()
        }
    }


    // Clears this collection's grouping in the shared manager when the ViewModel is destroyed, so
    // a later screen for the same collection starts ungrouped.
    override fun onCleared() {
        super.onCleared()
        groupingStateManager.clearGrouping(collectionId)
    }


    // Unsupported field dialog
    fun dismissUnsupportedFieldDialog() {
        // Resetting the dialog state to its default hides the dialog and lifts the early returns
        // in searchItems and loadFieldOptions. This method does not reload anything itself.
        _uiState.value = _uiState.value.copy(unsupportedFieldDialogState = UnsupportedFieldDialogState())
    }

    // The flag flips in state first so the UI reacts at once. The search runs only after the
    // preference has been saved, and it reads the new showInactive value from state.
    fun toggleShowInactive() {
        val newValue = !_uiState.value.showInactive
        _uiState.value = _uiState.value.copy(showInactive = newValue)
        viewModelScope.launch {
            preferencesManager.setShowInactiveItems(collectionId, newValue)
            // Re-run search with new filter
            searchItems(collectionId, _uiState.value.searchQuery)
        }
    }

    // Folder operations
    private fun loadFolders() {
        // Reads currentFolderId only when the coroutine runs, so callers must write the new folder
        // into state before calling. On failure the folder list is emptied rather than left stale.
        viewModelScope.launch {
            when (val result = getFoldersUseCase(
                collectionId,
                _uiState.value.currentFolderId
            )) {
                is Result.Success -> {
                    _uiState.value = _uiState.value.copy(
                        folders = result.data,
                    )
                }

                is Result.Error -> {
                    // Clear folders on error
                    _uiState.value = _uiState.value.copy(
                        folders = emptyList(),
                    )
                }
            }
        }
    }

    // New folders are gated by the item-creation permission and parented to the folder currently
    // shown. Passing a null folderId is what separates this from onEditFolderClick, which passes
    // the folder to edit.
    fun onAddFolderClick() {
        if (!canCreateItems()) return

        viewModelScope.launch {
            sendEvent(
                ItemsEvent.NavigateToFolderEditor(
                    collectionId = collectionId,
                    parentFolderId = _uiState.value.currentFolderId,
                    folderId = null
                )
            )
        }
    }

    // While any folder is selected, a tap toggles that folder's selection instead of opening it.
    // Otherwise any item selection is cleared, and the new folder is written to state before the
    // three loads below read it.
    fun onFolderClick(folderId: String, folderName: String) {
        if (_uiState.value.selectedFolderIds.isNotEmpty()) {
            onToggleFolderSelection(folderId)
        } else {
            if(_uiState.value.isSelectionMode) {
                stopItemSelection()
            }

            _uiState.value = _uiState.value.copy(
                currentFolderId = folderId,
                currentFolderName = folderName,
            )

            // The breadcrumb, folder and item loads each start their own coroutine, so they run
            // concurrently and may finish in any order.
            loadBreadcrumbPath(folderId)
            loadFolders()
            searchItems(collectionId, _uiState.value.searchQuery)
        }
    }

    // Only records which folder's context menu is open; the edit, move and delete handlers clear
    // it again.
    fun onFolderLongClick(folderId: String) {
        _uiState.value = _uiState.value.copy(contextMenuFolderId = folderId)
    }

    fun onDismissContextMenu() {
        _uiState.value = _uiState.value.copy(
            contextMenuFolderId = null,
        )
    }

    fun onEditFolderClick(folderId: String) {
        // Edit folder action - only for editors
        if (!canEditItems()) return
        
        // The context menu is closed before the navigation event is emitted. The editor receives
        // the folder currently being shown as parent and the long-pressed folder as the one to
        // edit.
        viewModelScope.launch {
            // Close context menu first
            _uiState.value = _uiState.value.copy(
                contextMenuFolderId = null,
            )
            sendEvent(ItemsEvent.NavigateToFolderEditor(collectionId, _uiState.value.currentFolderId, folderId))
        }
    }

    fun onDeleteFolderClick(folderId: String) {
        // Delete folder action - only when deleting is allowed
        if (!canDeleteItems()) return
        
        // After the menu closes, the folder is deleted. On success only the folder list is
        // reloaded; items are not searched again.
        viewModelScope.launch {
            // Close context menu
            _uiState.value = _uiState.value.copy(
                contextMenuFolderId = null,
            )

            val result = deleteFolderUseCase(folderId)
            when (result) {
                is Result.Success -> loadFolders()
                is Result.Error -> {
                    // A folder that still holds content gets its own message, and every other
                    // failure shows the generic error.
                    val msg = when (result.exception) {
                        is GeneralError.FolderNotEmpty -> getString(
                            R.string.folder_not_empty_items_error
                        )
                        else -> getString(R.string.error_generic)
                    }
                    sendEvent(ItemsEvent.ShowToastMessage(msg))
                }
            }
        }
    }

    fun onMoveFolderClick(folderId: String) {
        if (!canEditItems()) return
        viewModelScope.launch {
            // Exclude folder itself and its descendants from destinations
            val descendantsResult = getFolderDescendantsUseCase(folderId)
            val descendantIds = when (descendantsResult) {
                is Result.Success -> descendantsResult.data
                is Result.Error -> emptyList()
            }
            // For example, folder a with descendants [b, c] gives the exclusion list [b, c, a].
            val folderIds = (descendantIds + folderId).toList()

            // Close any pending options and navigate to folder picker
            _uiState.value = _uiState.value.copy(
                contextMenuFolderId = null,
            )

            _events.emit(
                ItemsEvent.NavigateToFolderPicker(
                    collectionId = collectionId,
                    currentFolderId = _uiState.value.currentFolderId,
                    excludedFolderIds = folderIds,
                    moveType = FolderPickerMoveType.MoveFolder(folderId)
                )
            )
        }
    }

    // The items to move are not passed along here. confirmMoveItems reads selectedItemIds when the
    // picker result comes back, so the selection must stay in place while the picker is open.
    fun onMoveItemsClick() {
        if (!canEditItems()) return
        viewModelScope.launch {
            _events.emit(
                ItemsEvent.NavigateToFolderPicker(
                    collectionId = collectionId,
                    currentFolderId = _uiState.value.currentFolderId,
                    excludedFolderIds = emptyList(),
                    moveType = FolderPickerMoveType.MoveItems
                )
            )
        }
    }

    private fun handleFolderPickerResult(result: FolderPickerResult) {
        viewModelScope.launch {
            handleFolderPickerResultBody(result)
        }
    }

    /** Moves the folder or the selected items into the folder chosen in the folder picker. */
    private suspend fun handleFolderPickerResultBody(result: FolderPickerResult) {
        // Sends a folder move or an item move to its handler, according to the move type the
        // picker was opened with. The destination id may be null.
        when (val moveType = result.moveType) {
            is FolderPickerMoveType.MoveFolder ->
                confirmMoveFolder(
                    moveType.folderId,
                    result.selectedFolderId
                )
            is FolderPickerMoveType.MoveItems ->
                confirmMoveItems(result.selectedFolderId)
        }
    }

    // On both outcomes the selection is cleared, but only success forces a full reload of the
    // items. On failure the list is left as it was and a generic toast is shown.
    private suspend fun confirmMoveItems(destinationFolderId: String?) {
        val itemIds = _uiState.value.selectedItemIds.toList()
        when (moveItemsToFolderUseCase(itemIds, collectionId, destinationFolderId)) {
            is Result.Success -> {
                stopItemSelection()
                loadCollectionItems(forceRefresh = true)
            }
            is Result.Error -> {
                stopItemSelection()
                sendEvent(ItemsEvent.ShowToastMessage(getString(R.string.error_generic)))
            }
        }
    }

    // A folder move reloads only the folder list on success, because the items listed at the
    // current level do not change.
    private suspend fun confirmMoveFolder(folderId: String, destinationFolderId: String?) {
        when (moveFolderToFolderUseCase(folderId, collectionId, destinationFolderId)) {
            is Result.Success -> {
                loadFolders()
            }
            is Result.Error -> {
                sendEvent(ItemsEvent.ShowToastMessage(getString(R.string.error_generic)))
            }
        }
    }

    // Adds the folder id if it is absent and removes it if present. For example, {a} toggled with
    // b gives {a, b}, and toggled with a gives {}.
    fun onToggleFolderSelection(folderId: String) {
        val currentSelection = _uiState.value.selectedFolderIds
        val newSelection = if (currentSelection.contains(folderId)) {
            currentSelection - folderId
        } else {
            currentSelection + folderId
        }
        _uiState.value = _uiState.value.copy(selectedFolderIds = newSelection)
    }

    // Clears the folder id, name and breadcrumb in one write, then reloads. With currentFolderId
    // null, shouldShowFolders picks the RootOnly scope.
    fun navigateToRootFolder() {
        _uiState.value = _uiState.value.copy(
            currentFolderId = null,
            currentFolderName = null,
            breadcrumbPath = emptyList()
        )
        loadFolders()
        searchItems(collectionId, _uiState.value.searchQuery)
    }

    fun navigateToParentFolder() {
        val currentFolderId = _uiState.value.currentFolderId ?: return
        // Does nothing when already at the root. Otherwise the current folder is looked up to
        // learn its parent. The name is set to null because only the parent's id is known here.
        viewModelScope.launch {
            val result = getFolderByIdUseCase(currentFolderId)
            when (result) {
                is Result.Success -> {
                    val folder = result.data
                    if (folder != null) {
                        // Id of the parent folder (null if the parent is the root)
                        val parentId = folder.parentId

                        // 1. Update state to show parent
                        _uiState.value = _uiState.value.copy(
                            currentFolderId = parentId,
                            currentFolderName = null
                        )

                        // For example, leaving folder C whose parent is B loads the ancestry of B;
                        // leaving a top-level folder, whose parentId is null, clears the
                        // breadcrumb instead.
                        if (parentId != null) {
                            // 2. Load the new breadcrumb for the parent
                            loadBreadcrumbPath(parentId)
                        } else {
                            // It's the root. Clear the breadcrumb.
                            _uiState.value = _uiState.value.copy(
                                breadcrumbPath = emptyList()
                            )
                        }
                        // 3. Reload items
                        loadFolders()
                        searchItems(collectionId, _uiState.value.searchQuery)

                    } else {
                        // Current folder was not found: fall back to root.
                        navigateToRootFolder()
                    }
                }

                is Result.Error -> {
                    // Fall back to root on error.
                    navigateToRootFolder()
                }
            }
        }
    }


    // The name comes straight from the breadcrumb entry, while the full ancestry is fetched again
    // for the chosen folder.
    fun navigateToFolderFromBreadcrumb(folderId: String, folderName: String) {
        // Navigate directly to the folder identified in the breadcrumb
        _uiState.value = _uiState.value.copy(
            currentFolderId = folderId,
            currentFolderName = folderName
        )
        // Now, load the full path/ancestry for *this* folder
        // to ensure the breadcrumb is correct and complete.
        loadBreadcrumbPath(folderId)
        loadFolders()
        searchItems(collectionId, _uiState.value.searchQuery)
    }

    // Inside a folder, back climbs one level and never calls onNavigateBack; the screen is popped
    // only at the root. For example, from B inside A the first press shows A, the second shows the
    // root, and the third leaves.
    fun handleBackNavigation(onNavigateBack: () -> Unit) {
        when {
            // 1. If we are in a sub-folder, go to parent folder
            _uiState.value.currentFolderId != null -> {
                navigateToParentFolder()
            }
            // 2. If we are at the root, pop the screen off the stack
            else -> {
                onNavigateBack()
            }
        }
    }

    private fun loadBreadcrumbPath(folderId: String) {
        viewModelScope.launch {
            // On failure the breadcrumb is emptied rather than left pointing at the previous
            // folder.
            val result = getFolderAncestorsUseCase(folderId)
            when (result) {
                is Result.Success -> {
                    val path = result.data
                    _uiState.value = _uiState.value.copy(
                        breadcrumbPath = path
                    )
                }

                is Result.Error -> {
                    _uiState.value = _uiState.value.copy(
                        breadcrumbPath = emptyList()
                    )
                }
            }
        }
    }

    // Thin wrapper over the events flow; it suspends like emit until collectors receive the event.
    private suspend fun sendEvent(event: ItemsEvent) {
        _events.emit(event)
    }

    private fun handleUnsupportedFieldException(throwable: Throwable): Boolean {
        // Returns true only when the throwable carries an UnknownFieldTypeException, found through
        // unknownFieldTypeCause, and only after showing the dialog. Callers then stop without
        // writing an error of their own. For any other throwable it returns false and the caller
        // handles it.
        val exception = throwable.unknownFieldTypeCause ?: return false
        showUnsupportedFieldDialog(exception)
        return true
    }

    private fun showUnsupportedFieldDialog(exception: UnknownFieldTypeException) {
        // Because searchItems and loadFieldOptions return early while the dialog is visible,
        // nothing can refill the emptied state until dismissUnsupportedFieldDialog hides it.
        exception.printStackTrace()
        // Replaces the whole state with one that only shows the dialog
        _uiState.value = ItemsState(
            unsupportedFieldDialogState = UnsupportedFieldDialogState(
                isVisible = true
            )
        )
    }

    fun loadCollectionItems(forceRefresh: Boolean = false) {
        // Without forceRefresh, the call is skipped whenever items are already listed. The filter
        // is then copied from the manager at once, so the search further down uses the latest
        // filter even before the filter flow emits.
        if (!forceRefresh && _uiState.value.items.isNotEmpty()) return
        val currentFilterState = filterStateManager.getFilterState(collectionId)
        _uiState.value = _uiState.value.copy(
            filterState = currentFilterState
        )

        viewModelScope.launch {
            // The view config is applied first because viewType decides both the folder scope and
            // which field values are kept. If the config cannot be read, the previous view
            // settings stay in state.
            val cfg = getViewConfigUseCase(collectionId)
            if (cfg is Result.Success) {
                val loaded = cfg.data
                _uiState.value = _uiState.value.copy(
                    viewType = ItemsViewType.valueOf(loaded.currentMode),
                    aspectMode = loaded.aspectMode,
                    gridViewConfig = loaded.gridConfig,
                    tableConfig = loaded.tableConfig,
                    showFieldLabels = loaded.showFieldLabels
                )
            }
            // The fields are loaded before anything else because the barcode, quantity and
            // grouping features read them. An unsupported field type aborts the whole load,
            // because the dialog has already replaced the state.
            if (checkFieldsAndPermissions()) return@launch
            loadFolders()
            loadFieldOptions(collectionId)
            searchItems(collectionId, _uiState.value.searchQuery)
            updateAnalytics()
        }
    }
    // Whitespace-only text counts as not searching, because isBlank is used. For example, list
    // view at the root with an empty query, no grouping and no filters returns true, while typing
    // one non-blank letter or switching to TABLE makes it false.
    fun shouldShowFolders(): Boolean {
        // 1. Never show folders in Table or Thumbnail views
        // 2. Only show folders if NOT searching (!)
        // 3. Only show folders if NOT grouping (!)
        // 4. Only show folders if NOT filtering (!)
        return _uiState.value.viewType != ItemsViewType.TABLE &&
                _uiState.value.viewType != ItemsViewType.THUMBNAIL &&
                _uiState.value.searchQuery.isBlank() &&
                !_uiState.value.isGrouped &&
                !_uiState.value.filterState.hasActiveFilters()
    }

    // The collectionId parameter shadows the property; every call shown passes the property
    // itself.
    fun searchItems(collectionId: String, searchQuery: String) {
        // Don't clear error if unsupported field dialog is showing
        if (_uiState.value.unsupportedFieldDialogState.isVisible) {
            return
        }

        searchJob?.cancel()
        // Each call cancels the previous search job before starting a new one, so only the latest
        // request can write results into state.
        searchJob = viewModelScope.launch {
            _uiState.value = _uiState.value.copy(
                isLoading = true,
                error = null
            )

            // When folders are shown, only items directly in the current folder are fetched: the
            // root when no folder is open, otherwise that folder. When folders are hidden by
            // search, grouping, filters or view type, items from every folder are fetched.
            val scope = if (shouldShowFolders()) {
                val folderId = _uiState.value.currentFolderId
                if (folderId == null) FolderScope.RootOnly else FolderScope.Specific(folderId)
            } else {
                FolderScope.All
            }

            // A blank query is sent as null, so whitespace-only text fetches the unsearched list.
            when (val result = getItemsWithFieldValuesUseCase(
                collectionId = collectionId,
                searchQuery = searchQuery.ifBlank { null },
                filterState = _uiState.value.filterState,
                folderScope = scope,
                showInactive = _uiState.value.showInactive
            )) {
                is Result.Success -> {
                    // The unfiltered list is kept for grouping before trimming; the trimmed list
                    // is the one the UI shows.
                    allItemsWithAllFields = result.data
                    val filtered = applyViewConfigFilter(collectionId, result.data)
                    // shouldShowFolders is evaluated again here, so the summaries use the same
                    // folder as the item query: the current folder while folders are shown,
                    // otherwise null.
                    val summaryFolderId = if (shouldShowFolders()) _uiState.value.currentFolderId else null
                    val summaryResult = getItemSummariesUseCase(collectionId, summaryFolderId, searchQuery, _uiState.value.filterState, _uiState.value.showInactive)
                    // If the summary call fails, the summary falls back to a zero count and no
                    // field summaries, and the items are still shown.
                    val summary = (summaryResult as? Result.Success)?.data
                    val isFiltered = searchQuery.isNotBlank() || _uiState.value.filterState.hasActiveFilters()
                    // With a query, the screen counts as empty when no item matches. Without a
                    // query, it is empty only when there are no items and no folders, so a folder
                    // holding only subfolders is not shown as empty.
                    val isEmpty = if (searchQuery.isNotBlank()) {
                        filtered.isEmpty()
                    } else {
                        filtered.isEmpty() && _uiState.value.folders.isEmpty()
                    }
                    // Paths are built only while searching, because a search lists items from
                    // several folders at once and the path tells them apart.
                    val itemFolderPaths = if (searchQuery.isNotBlank()) buildItemFolderPaths(filtered) else emptyMap()

                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        itemsWithFieldValues = filtered,
                        items = filtered.map { it.item },
                        error = null,
                        isEmpty = isEmpty,
                        summaryState = SummaryState(
                            filteredCount = summary?.itemCount ?: 0L,
                            isFiltered = isFiltered,
                            fieldSummaries = summary?.fieldSummaries ?: emptyList()
                        ),
                        itemFolderPaths = itemFolderPaths
                    )
                    // Runs after the results are written, so grouping works on the fresh
                    // allItemsWithAllFields list.
                    applyGrouping()
                }

                is Result.Error -> {
                    // An unsupported field type leaves the dialog state in place; any other error
                    // is stored as a message with isEmpty false, so the error view is shown
                    // instead of the empty view.
                    if (handleUnsupportedFieldException(result.exception)) {
                        return@launch
                    }
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        error = result.exception.message,
                        isEmpty = false
                    )
                }
            }
        }
    }

    /**
     * Keeps only the field values of fields visible in the current view type.
     * Returns the items unchanged when no visible fields are configured or the lookup fails.
     */
    private suspend fun applyViewConfigFilter(
        collectionId: String,
        items: List<ItemWithFieldValues>
    ): List<ItemWithFieldValues> {
        // The field visibility depends on the current view type. For example, with visible fields
        // {f1, f2}, an item holding values for f1 and f3 keeps only f1. An empty set or a failed
        // lookup keeps every value.
        val type = _uiState.value.viewType
        val visibleResult = getVisibleFieldsUseCase(collectionId, type)
        val ids = (visibleResult as? Result.Success)?.data?.toSet() ?: return items
        if (ids.isEmpty()) return items
        return items.map { iwf ->
            iwf.copy(fieldValues = iwf.fieldValues.filter { it.fieldId in ids })
        }
    }

    // Loads all dropdown options for the fields of the collection
    private fun loadFieldOptions(collectionId: String) {
        // Don't load field options if dialog is being shown
        if (_uiState.value.unsupportedFieldDialogState.isVisible) return

        // Dropdown options are fetched one field at a time, in field order. A field whose lookup
        // fails gets an empty list, so one failure does not block the others. The same field list
        // is then reused for the visible-field lookup.
        viewModelScope.launch {
            // Get all fields for the collection
            val fieldsResult = getFieldsUseCase(collectionId)
            when (fieldsResult) {
                is Result.Success -> {
                    // Load dropdown options for each field
                    val fieldOptionsMap = mutableMapOf<String, List<Dropdown>>()

                    fieldsResult.data.forEach { field ->
                        when (val result = getDropdownUseCase(field.id)) {
                            is Result.Success -> {
                                fieldOptionsMap[field.id] = result.data
                            }
                            is Result.Error -> {
                                fieldOptionsMap[field.id] = emptyList()
                            }
                        }
                    }

                    // Update state with field options
                    _uiState.value = _uiState.value.copy(fieldOptions = fieldOptionsMap)

                    // Load the visible fields for the fetched fields
                    loadVisibleFields(collectionId, fieldsResult.data)
                }

                is Result.Error -> {
                    // Don't clear fields if it's an unsupported field error
                    if (handleUnsupportedFieldException(fieldsResult.exception)) return@launch

                    // On failure, both the options and the visible fields are cleared, so the UI
                    // does not keep data from an earlier load.
                    _uiState.value = _uiState.value.copy(
                        fieldOptions = emptyMap(),
                        visibleFields = emptyList()
                    )
                }
            }
        }
    }

    // Returns the image URL for the given image path
    fun getImageUrl(imagePath: String): String {
        // Resolves synchronously, so this is callable from UI code without a coroutine.
        return mediaStorageRepository.getImageUrlSync(imagePath)
    }

    // Activates search mode
    fun startSearchMode() { _uiState.value = _uiState.value.copy(isSearchVisible = true) }
    // Deactivates search mode and clears the query
    fun stopSearchMode() {
        // Both copies of the query are cleared. If the debounced flow last saw non-empty text, it
        // searches again with an empty query after 300 ms.
        _uiState.value = _uiState.value.copy(isSearchVisible = false, searchQuery = "")
        _searchQuery.value = ""
    }

    // Updates the search query text
    fun updateSearchQuery(query: String) {
        // uiState updates at once for the text field, while _searchQuery drives the search 300 ms
        // after typing stops.
        _uiState.value = _uiState.value.copy(searchQuery = query)
        _searchQuery.value = query
    }
    // Clears the search query text without deactivating search mode
    fun clearSearch() {
        // Search mode stays visible; the cleared text still flows through the debounced pipeline.
        _uiState.value = _uiState.value.copy(searchQuery = "")
        _searchQuery.value = ""
    }

    // Removes a specific filter for the given field
    fun removeFilter(fieldId: String) {
        // Filter changes go only to the manager; this ViewModel picks them up through the
        // currentFilterState collector in init, which reruns the search.
        if (collectionId.isNotEmpty()) {
            filterStateManager.removeFilter(collectionId, fieldId)
        }
    }

    // Removes a specific option from a dropdown filter
    fun removeDropdownOption(fieldId: String, optionId: String) {
        if (collectionId.isNotEmpty()) {
            filterStateManager.removeDropdownOption(collectionId, fieldId, optionId)
        }
    }

    // Clears all active filters
    fun clearAllFilters() {
        if (collectionId.isNotEmpty()) {
            filterStateManager.clearAllFilters(collectionId)
        }
    }

    // Toggles low stock filter on/off
    fun toggleLowStockMode() {
        // Reads the manager's state rather than uiState, because the manager is the source the
        // collector copies from. The filter is identified by the key "low_stock_filter", and the
        // new state reaches this screen through the filter collector.
        val currentState = filterStateManager.getFilterState(collectionId)
        val hasLowStockFilter = currentState.getFilter("low_stock_filter") != null

        if (hasLowStockFilter) {
            // Remove low stock filter
            filterStateManager.removeFilter(collectionId, "low_stock_filter")
        } else {
            // Add low stock filter
            // addFilter returns a state that is then written back to the manager for this
            // collection.
            val newState = currentState.addFilter(FilterValue.LowStockFilter())
            filterStateManager.updateFilterState(collectionId, newState)
        }
    }

    // Loads supported barcode formats from settings, falling back to all formats
    suspend fun getBarcodeFormats(): List<String> {
        // An empty stored list, a failed read or any exception all fall back to
        // BarcodeFormats.ALL_FORMATS, so the scanner always receives a non-empty configuration as
        // long as that constant is non-empty.
        return try {
            val result = getBarcodeFormatsUseCase(barcodeFormats)
            when (result) {
                is Result.Success -> {
                    if (result.data.isEmpty()) {
                        BarcodeFormats.ALL_FORMATS
                    } else {
                        result.data
                    }
                }
                is Result.Error -> BarcodeFormats.ALL_FORMATS
            }
        } catch (e: Exception) {
            e.printStackTrace()
            BarcodeFormats.ALL_FORMATS
        }
    }

    // Switches the items view type
    // Persists the preference to the collection's view config
    fun setViewType(viewType: ItemsViewType) {
        // State changes first for an immediate switch. The mode is saved as the enum name, which
        // loadCollectionItems turns back with valueOf. The forced reload follows because the
        // folder scope and the visible fields both depend on the view type.
        _uiState.value = _uiState.value.copy(viewType = viewType)
        if (collectionId.isNotEmpty()) {
            viewModelScope.launch {
                val currentConfig = getCurrentViewConfig(collectionId)
                val updatedConfig = currentConfig.copy(currentMode = viewType.name)
                updateViewConfigUseCase(collectionId, updatedConfig)
                // Refresh the UI to apply the new view mode
                loadCollectionItems(forceRefresh = true)
            }
        }
    }

    // Updates the aspect ratio mode for image display
    // Persists the preference to the collection's view config
    fun updateAspectMode(aspectMode: String) {
        // Aspect mode is saved onto the stored config but triggers no reload, since it does not
        // change which items or fields are fetched.
        _uiState.value = _uiState.value.copy(aspectMode = aspectMode)
        if (collectionId.isNotEmpty()) {
            viewModelScope.launch {
                val currentConfig = getCurrentViewConfig(collectionId)
                val updatedConfig = currentConfig.copy(aspectMode = aspectMode)
                updateViewConfigUseCase(collectionId, updatedConfig)
            }
        }
    }

    // The grid layout is saved by copying it onto the stored config; like the aspect mode, it does
    // not reload the items.
    fun updateGridViewConfig(config: GridConfig) {
        _uiState.value = _uiState.value.copy(gridViewConfig = config)
        if (collectionId.isNotEmpty()) {
            viewModelScope.launch {
                val currentConfig = getCurrentViewConfig(collectionId)
                updateViewConfigUseCase(
                    collectionId = collectionId,
                    viewConfig = currentConfig.copy(gridConfig = config)
                )
            }
        }
    }

    // Only the label flag changes in the stored config; the list is not fetched again.
    fun updateShowFieldLabels(show: Boolean) {
        _uiState.value = _uiState.value.copy(showFieldLabels = show)
        if (collectionId.isNotEmpty()) {
            viewModelScope.launch {
                val currentConfig = getCurrentViewConfig(collectionId)
                updateViewConfigUseCase(
                    collectionId = collectionId,
                    viewConfig = currentConfig.copy(showFieldLabels = show)
                )
            }
        }
    }

    // Returns the stored config, or a default ViewConfig when it cannot be read. The setters above
    // copy one property onto it and save the whole config.
    private suspend fun getCurrentViewConfig(collectionId: String): ViewConfig {
        return when (val result = getViewConfigUseCase(collectionId)) {
            is Result.Success -> result.data
            is Result.Error -> ViewConfig() // Default fallback
        }
    }

    /**
     * Load visible fields for the current collection and view type
     */
    private suspend fun loadVisibleFields(collectionId: String, fields: List<Field>) {
        // Keeps the order of the fields list, not the order of the visible ids, and drops any
        // visible id that has no matching field.
        val viewType = _uiState.value.viewType
        val visibleFieldsResult = getVisibleFieldsUseCase(collectionId, viewType)
                
        when (visibleFieldsResult) {
            is Result.Success -> {
                val visibleFieldIds = visibleFieldsResult.data.toSet()
                val visibleFieldInfos = fields.filter { field ->
                    visibleFieldIds.contains(field.id)
                }.map { field ->
                    VisibleFieldInfo(
                        fieldId = field.id,
                        label = field.fieldSpecs.label,
                        fieldType = field.fieldSpecs.fieldType
                    )
                }
                
                _uiState.value = _uiState.value.copy(visibleFields = visibleFieldInfos)
                
            }
            is Result.Error -> {
                // If error loading visible fields, clear the visible fields
                _uiState.value = _uiState.value.copy(visibleFields = emptyList())
            }
        }
    }

    // Selection mode follows the set: removing the last id ends selection mode.
    fun toggleItemSelection(itemId: String) {
        val currentSelected = _uiState.value.selectedItemIds
        val newSelected = if (currentSelected.contains(itemId)) {
            currentSelected - itemId
        } else {
            currentSelected + itemId
        }
        _uiState.value = _uiState.value.copy(
            selectedItemIds = newSelected,
            isSelectionMode = newSelected.isNotEmpty()
        )
    }

    // A long press starts a fresh selection with just this item, dropping any earlier selection.
    fun startItemSelection(itemId: String) {
        _uiState.value = _uiState.value.copy(
            selectedItemIds = setOf(itemId),
            isSelectionMode = true
        )
    }

    // Clears the item selection only; selected folders are kept.
    fun stopItemSelection() {
        _uiState.value = _uiState.value.copy(
            selectedItemIds = emptySet(),
            isSelectionMode = false
        )
    }

    // Selects only the items currently listed, meaning the current folder or search result. With
    // no items, selection mode stays off.
    fun selectAll() {
        val allSelected = _uiState.value.items.map { it.id }.toSet()
        _uiState.value = _uiState.value.copy(
            selectedItemIds = allSelected,
            isSelectionMode = allSelected.isNotEmpty()
        )
    }

    // On success, the selection is cleared and the items are reloaded. On failure, the selection
    // is kept and the error message is stored in state.
    fun deleteSelectedItems() {
        val selectedIds = _uiState.value.selectedItemIds.toList()
        if (selectedIds.isEmpty()) return

        viewModelScope.launch {
            val result = deleteItemsUseCase(selectedIds)
            when (result) {
                is Result.Success -> {
                    stopItemSelection()
                    loadCollectionItems(forceRefresh = true)
                }
                is Result.Error -> {
                    _uiState.value = _uiState.value.copy(
                        error = result.exception.message
                    )
                }
            }
        }
    }

    // The ids are captured before launching, so later selection changes do not affect this update.
    fun markSelectedItemsActive() {
        val selectedIds = _uiState.value.selectedItemIds.toList()
        if (selectedIds.isEmpty()) return

        viewModelScope.launch {
            markSelectedItemsActiveBody(selectedIds)
        }
    }

    /** Mark selected items active, exit selection and refresh the search results. */
    private suspend fun markSelectedItemsActiveBody(selectedIds: List<String>) {
        // Each item is updated in list order and each call is awaited before the next starts. Only
        // after the loop is the selection cleared and the search rerun.
        selectedIds.forEach { itemId ->
            updateItemActiveUseCase(itemId, true)
        }
        stopItemSelection()
        searchItems(collectionId, _uiState.value.searchQuery)
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    fun markSelectedItemsInactive() {
        val selectedIds = _uiState.value.selectedItemIds.toList()
        if (selectedIds.isEmpty()) return

        viewModelScope.launch {
            // The first time items are marked inactive, the seen flag is saved before the info
            // dialog is shown, so the dialog appears once per install of the preference.
            val hasSeenInactiveItemsInfo = preferencesManager.hasSeenInactiveItemsInfo()
            if (!hasSeenInactiveItemsInfo) {
                preferencesManager.setHasSeenInactiveItemsInfo(true)
                _uiState.value = _uiState.value.copy(
                    showInactiveItemsInfoDialog = true
                )
            }

            // Iterate over the list and update items one by one
            selectedIds.forEach { itemId ->
                updateItemActiveUseCase(itemId, false)
            }

            stopItemSelection()
            // Re-search with current query to refresh lists in state
            searchItems(collectionId, _uiState.value.searchQuery)
        }
    }

    fun dismissInactiveItemsInfoDialog() {
        _uiState.value = _uiState.value.copy(showInactiveItemsInfoDialog = false)
    }

    // Returns true only when loading stopped for an unsupported field type. A successful load, or
    // any other error, returns false so the rest of loadCollectionItems continues.
    private suspend fun checkFieldsAndPermissions() : Boolean {
        when (val result = getFieldsUseCase(collectionId)) {
            is Result.Success -> {

                val fields = result.data

                // Barcode and quantity support are detected from the field type identifier, while
                // the minimum-quantity field is detected from its parsed system key.
                val hasBarcodeField = fields.any { it.fieldSpecs.fieldType.identifier() == "BARCODE_ATTR" }
                val hasQuantityField = fields.any { it.fieldSpecs.fieldType.identifier() == "QUANTITY_ATTR" }
                val hasMinQuantityField = fields.any {
                    val key = it.fieldSpecs.systemKey
                    key != null && SystemKey.fromString(key) is SystemKey.MinQuantity
                }

                _uiState.value = _uiState.value.copy(
                    hasBarcodeField = hasBarcodeField,
                    hasQuantityField = hasQuantityField,
                    hasMinQuantityField = hasMinQuantityField,
                    fields = fields
                )
                return false
            }

            is Result.Error -> {
                return handleUnsupportedFieldException(result.exception)
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Barcode

    fun startBarcodeProcessing() {
        // Sets the flag that makes processBarcodeResult treat the next scanned value as a lookup
        // instead of a search query.
        _uiState.value = _uiState.value.copy(isScanMode = true)
    }

    suspend fun handleBarcodeScanned(barcode: String): ScanResult {

        // The found item is stored first. The quantity dialog path applies only when the
        // collection has a quantity field and the user may edit; otherwise the result leads to
        // item details. A null item means no match, which leads to item creation.
        return try {
            val result = findItemByBarcodeUseCase(collectionId, barcode)

            when (result) {
                is Result.Success -> {
                    val item = result.data
                    if (item != null) {
                        _uiState.value = _uiState.value.copy(scannedItemForQuantityUpdate = item)
                        // Item found - prepare for quantity update
                        if (_uiState.value.hasQuantityField && canEditItems()) {
                            prepareQuantityUpdateData(item)
                            ScanResult.ExistingItemWithQuantity(item)
                        } else {
                            ScanResult.ExistingItemNoQuantity(item)
                        }
                    } else {
                        // No item found - signal
                        ScanResult.NewItem(barcode)
                    }
                }
                is Result.Error -> ScanResult.Error(result.exception.message ?: "Scan failed")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ScanResult.Error(e.message ?: "Scan failed")
        }
    }

    // On success, the scan state is cleared, the items are reloaded and a success toast is
    // emitted. On failure, only a toast is emitted and the scan state stays, so the quantity
    // dialog can stay open.
    fun updateItemQuantity(itemId: String, newQuantity: BigDecimal) {
        viewModelScope.launch {
            when (val result = updateItemQuantityUseCase(collectionId, itemId, newQuantity)) {
                is Result.Success -> {
                    completeScan() // Cleanup state
                    loadCollectionItems(forceRefresh = true)
                    _events.emit(ItemsEvent.ShowToast(R.string.quantity_updated_successfully))
                }
                is Result.Error -> {
                    _events.emit(ItemsEvent.ShowToast(R.string.quantity_update_failed))
                }
            }
        }
    }

    private fun prepareQuantityUpdateData(item: ItemWithFieldValues) {

        // 1. Get the fields
        val fields = _uiState.value.fields
        // Returns without setting scannedItemInfo when fields are not loaded yet or are empty.
        if (fields.isNullOrEmpty()) {
            return
        }

        // 2. Find the quantity field value
        val quantityFieldValue = item.fieldValues.firstOrNull { fieldValue ->
            fields.any { it.id == fieldValue.fieldId && it.fieldSpecs.fieldType.identifier() == "QUANTITY_ATTR" }
        }

        // 3. Find the corresponding Field and its attributes
        val quantityField = fields.firstOrNull { it.fieldSpecs.fieldType.identifier() == "QUANTITY_ATTR" }

        // 4. Get the minimum from field attributes
        if (quantityField != null) {
            val attrs = quantityField.fieldSpecs.fieldAttributes as FieldTypeQuantity.Attr
            // The starting quantity is the item's stored value, else the field's default, else its
            // minimum. For example, an item with no value, no default and min 0 starts at 0.
            val min = attrs.min

            val currentQuantity = quantityFieldValue?.valueNumber?.toBigDecimal()
                ?: attrs.defaultValue?.toBigDecimal()
            ?: min.toBigDecimal()

            // 5. Update _uiState with all required data
            val scannedItemInfo = ScannedItemInfo(
                item,
                currentQuantity,
                quantityField.id,
                attrs
            )

            _uiState.value = _uiState.value.copy(scannedItemInfo = scannedItemInfo)
        }
    }

    // Ends scan mode and clears both scan fields in one write, which closes the quantity dialog.
    private fun completeScan() {
        _uiState.value = _uiState.value.copy( isScanMode = false, scannedItemForQuantityUpdate = null, scannedItemInfo= null )
    }

    fun dismissQuantityUpdate() {
        completeScan()
    }

    // The scan state is cleared before navigating, so returning to the screen does not reopen the
    // quantity dialog.
    fun openItemDetails(itemId: String) {
        completeScan()
        viewModelScope.launch {
            _events.emit(ItemsEvent.NavigateToItemDetails(itemId, collectionId))
        }
    }

    // Outside scan mode the scanned value is used as a search query
    fun processBarcodeResult(scannedValue: String) {
        // In scan mode, the value is resolved against the collection's items and the method
        // returns without touching the search.
        if (_uiState.value.isScanMode) {
            viewModelScope.launch {
                when (val result = handleBarcodeScanned(scannedValue)) {
                    is ScanResult.NewItem -> {
                        completeScan()
                        // The scan is closed before the limit check, which either navigates to a
                        // new item prefilled with the barcode or opens the upgrade sheet.
                        checkItemLimitForBarcodeScan(result.barcode)
                    }

                    is ScanResult.ExistingItemWithQuantity -> {
                    }

                    is ScanResult.ExistingItemNoQuantity -> {
                        completeScan()
                        _events.emit(ItemsEvent.NavigateToItemDetails(result.item.item.id, collectionId))
                    }

                    is ScanResult.Error -> {
                        completeScan()
                        _events.emit(ItemsEvent.ShowToastMessage(result.message))
                    }
                }
            }
            return
        }
        // Outside scan mode, the value becomes the search text and goes through the same debounced
        // search as typed input.
        updateSearchQuery(scannedValue)
    }

    fun toggleSectionExpanded(groupKey: String) {
        val currentState = _uiState.value
        // Flips the expanded flag of every section whose groupKey matches and leaves the other
        // sections as they are.
        val updatedSections =
            currentState.groupedSections.map { section ->
                if (section.groupKey == groupKey) {
                    section.copy(isExpanded = !section.isExpanded)
                } else {
                    section
                }
            }
        _uiState.value = _uiState.value.copy(groupedSections = updatedSections)
    }

    // Group event handlers
    private fun onGroupingChanged(fieldId: String?) {
        // Grouping also switches the folder scope to All through shouldShowFolders. applyGrouping
        // first regroups the previous results, and the search then fetches items in the new scope
        // and groups them again.
        _uiState.value = _uiState.value.copy(groupConfig = GroupConfig(fieldId = fieldId), isGrouped = fieldId != null)
        // Grouping hides the folders, so the items are searched again in the scope it sets.
        viewModelScope.launch { applyGrouping(); searchItems(collectionId, _uiState.value.searchQuery) }
    }

    fun clearGrouping() {
        // Nothing changes locally here; clearing reaches this screen through the groupingChanges
        // collector in init.
        viewModelScope.launch { groupingStateManager.setGrouping(collectionId, null) }
    }

    private suspend fun applyGrouping() {
        // Does nothing until fields have been loaded. If the manager reports no grouping,
        // groupConfig resets to its default; otherwise only the field label is added to the
        // existing config.
        val fields = _uiState.value.fields ?: return
        val groupByFieldId = _uiState.value.groupConfig.fieldId
        val noValueLabel = getString(R.string.group_no_value)
        val groupedResult =
            itemsGroupingManager.groupItems(
                allItemsWithAllFields,
                groupByFieldId,
                fields,
                noValueLabel,
            )
        // Filter field values in sections based on visible fields preferences
        val filteredSections = filterFieldValuesInSections(groupedResult.sections, collectionId)
        _uiState.value =
            _uiState.value.copy(
                groupConfig =
                    if (groupedResult.isGrouped) {
                        _uiState.value.groupConfig.copy(
                            fieldLabel = groupedResult.groupFieldLabel,
                        )
                    } else {
                        GroupConfig()
                    },
                groupedSections = filteredSections,
                isGrouped = groupedResult.isGrouped,
            )
    }

    /**
     * Filter field values within grouped sections based on visible fields preferences.
     * This ensures that only visible fields show field values in grouped item cards.
     *
     * @param sections The list of grouped sections to filter
     * @param collectionId The collection ID to get visible fields for
     * @return The filtered sections with only visible field values displayed
     */
    private suspend fun filterFieldValuesInSections(
        sections: List<GroupSection>,
        collectionId: String,
    ): List<GroupSection> {
        val viewType = _uiState.value.viewType
        // Uses the same visibility rule as applyViewConfigFilter, applied inside each section: an
        // empty set or a failed lookup keeps every field value.
        return when (val visibleFieldsResult = getVisibleFieldsUseCase(collectionId, viewType)) {
            is Result.Success -> {
                val visibleFieldIds = visibleFieldsResult.data.toSet()
                if (visibleFieldIds.isEmpty()) {
                    // No specific visibility restrictions - return all field values
                    sections
                } else {
                    // Filter field values in each section
                    sections.map { section ->
                        section.copy(
                            items = section.items.map { itemWithFieldValues ->
                                itemWithFieldValues.copy(
                                    fieldValues = itemWithFieldValues.fieldValues.filter { fieldValue ->
                                        visibleFieldIds.contains(fieldValue.fieldId)
                                    },
                                )
                            },
                        )
                    }
                }
            }
            is Result.Error -> {
                // On error, keep all field values visible
                sections
            }
        }
    }

    private suspend fun buildItemFolderPaths(items: List<ItemWithFieldValues>): Map<String, String> {
        val paths = mutableMapOf<String, String>()
        // One ancestor lookup is made per distinct folder, not per item, and items without a
        // folder get no entry. For example, if the lookup for items x and y returns folders named
        // Home and Shelf, both items get the path "Home / Shelf".
        val folderIds = items.mapNotNull { it.item.folderId }.distinct()
        for (folderId in folderIds) {
            when (val r = getFolderAncestorsUseCase(folderId)) {
                is Result.Success ->
                    items.filter { it.item.folderId == folderId }.forEach {
                        paths[it.item.id] = r.data.joinToString(" / ") { f -> f.name }
                    }
                // Items in folders whose ancestors can't be loaded get no path.
                is Result.Error -> { }
            }
        }
        return paths
    }

    // Read synchronously from preferences; markFirstItemSheetShown turns it off for later visits.
    fun shouldShowFirstItemSheet(): Boolean = preferencesManager.shouldShowFirstItemSheet()

    fun markFirstItemSheetShown() {
        viewModelScope.launch { preferencesManager.setShouldShowFirstItemSheet(false) }
    }
}
