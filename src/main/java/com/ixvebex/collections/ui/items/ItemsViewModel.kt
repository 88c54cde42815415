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

/**
 * Opt-ins are needed because flatMapLatest is experimental and debounce is a flow preview API.
 */
@OptIn(ExperimentalCoroutinesApi::class, FlowPreview::class)
class ItemsViewModel(
    private val collectionId: String,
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

    private var allItemsWithAllFields: List<ItemWithFieldValues> = emptyList()

    private val _uiState = MutableStateFlow(ItemsState())
    val uiState: StateFlow<ItemsState> = _uiState.asStateFlow()

    // With no replay, an event emitted while nothing is collecting is dropped rather than
    // buffered.
    private val _events = MutableSharedFlow<ItemsEvent>()
    val events: SharedFlow<ItemsEvent> = _events.asSharedFlow()

    private val _searchQuery = MutableStateFlow("")

    init {
        loadFolders()
        // Creating the view model always forces a fresh load of the items.
        loadCollectionItems(forceRefresh = true)

        // Debounced search; the initial empty query is skipped because the items were just loaded above.
        _searchQuery
            .debounce(300L)
            .distinctUntilChanged()
            .drop(1)
            .flatMapLatest { query ->
                searchItems(collectionId, query)
                // The lambda's only job is the searchItems call; returning an empty flow means
                // nothing is emitted downstream, so launchIn simply keeps the pipeline running.
                emptyFlow<Unit>()
            }
            .launchIn(viewModelScope)

        // Grouping changes are broadcast for every collection. Only changes whose collectionId
        // matches this one are applied.
        groupingStateManager.groupingChanges.onEach { change ->
            if (change.collectionId == collectionId) {
                onGroupingChanged(change.fieldId)
            }
        }.launchIn(viewModelScope)

        folderPickerResultManager.results
            .onEach { result ->
                if (result.collectionId == collectionId) {
                    // Folder picker results are likewise shared between collections, so results
                    // for other collections are ignored.
                    handleFolderPickerResult(result)
                }
            }
            .launchIn(viewModelScope)

        filterStateManager.currentFilterState.onEach { filterMap ->
            val newFilterStateForThisCollection = filterMap[collectionId] ?: FilterState()
            // The filter map is shared by all collections, so edits to another collection's filter
            // also arrive here. This check skips a re-search when this collection's filter is
            // unchanged. A missing key counts as the default FilterState.
            if (_uiState.value.filterState != newFilterStateForThisCollection) {
                _uiState.value = _uiState.value.copy(
                    filterState = newFilterStateForThisCollection
                )
                // The state is copied first, so the new filter is already in place when the search
                // runs with the query held in the UI state.
                searchItems(collectionId, _uiState.value.searchQuery)
            }
        }.launchIn(viewModelScope)

        preferencesManager.itemClickAction.onEach { action ->
            _uiState.value = _uiState.value.copy(itemClickAction = action)
        }.launchIn(viewModelScope)

        preferencesManager.getShowInactiveItemsFlow(collectionId)
            .onEach { showInactive ->
                _uiState.value = _uiState.value.copy(showInactiveItems = showInactive)
                // This collector re-runs the search on every emitted value. Unlike the filter
                // collector, it does not compare against the current setting first.
                searchItems(collectionId, _uiState.value.searchQuery)
            }
            .launchIn(viewModelScope)
    }

}
