package com.ixvebex.collections.ui.items

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.components.UnsupportedFieldDialogState
import com.ixvebex.collections.core.data.repositories.ItemsRepository
import com.ixvebex.collections.core.data.repositories.PreferencesManager
import com.ixvebex.collections.core.data.statemanager.GroupingStateManager
import com.ixvebex.collections.core.data.usecases.analytics.UpdateAnalyticsUseCase
import com.ixvebex.collections.core.data.usecases.folders.GetFoldersUseCase
import com.ixvebex.collections.core.permissions.PermissionsManager
import com.ixvebex.collections.core.restrictions.RestrictionManager
import com.ixvebex.collections.core.restrictions.RestrictionType
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class ItemsViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val groupingStateManager: GroupingStateManager,
    private val permissionsManager: PermissionsManager,
    private val getFoldersUseCase: GetFoldersUseCase,
    private val restrictionManager: RestrictionManager,
    private val itemsRepository: ItemsRepository,
    private val updateAnalyticsUseCase: UpdateAnalyticsUseCase,
    private val preferencesManager: PreferencesManager,
) : ViewModel() {

    /**
     * Throws IllegalStateException and fails construction when the navigation argument is absent.
     */
    private val collectionId: String = checkNotNull(savedStateHandle["collectionId"])

    /**
     * Declared after collectionId because canCreateItems() reads it during construction; if the
     * order were swapped it would run before collectionId is assigned.
     */
    private val _uiState = MutableStateFlow(
        ItemsState(
            collectionName = "",
            currentFolderId = null,
            currentFolderName = null,
            canFilterData = canCreateItems(),
        )
    )
    val uiState: StateFlow<ItemsState> = _uiState.asStateFlow()

    private val _events = MutableSharedFlow<ItemsEvent>()
    /**
     * No replay and no buffer, so an event emitted while nothing collects is dropped, and emit
     * suspends until current collectors take it.
     */
    val events: SharedFlow<ItemsEvent> = _events.asSharedFlow()

    // Permission helpers
    fun canCreateItems() = permissionsManager.canCreateItems(collectionId)
    fun canEditItems() = permissionsManager.canEditItems(collectionId)
    fun canDeleteItems() = permissionsManager.canDeleteItems(collectionId)
    fun canManageFields() = permissionsManager.canManageFields(collectionId)

    // Check if user can add item (checks restriction before navigation)
    fun checkItemLimit(onAllowed: () -> Unit) {
        viewModelScope.launch {
            try {
                val currentCount = itemsRepository.getTotalItemCount()
                // The total is narrowed to Int; a count above Int.MAX_VALUE would wrap.
                if (restrictionManager.canCreateItem(currentCount.toInt())) {
                    // Runs inside viewModelScope after the suspend count, so it never fires if the
                    // ViewModel is cleared first.
                    onAllowed()
                } else {
                    // Show upgrade sheet
                    _uiState.value = _uiState.value.copy(
                        showRestrictionSheet = RestrictionType.Items
                    )
                }
            } catch (e: Exception) {
                // On error, allow the create attempt (fail open)
                e.printStackTrace()
                onAllowed()
            }
        }
    }

    private fun checkItemLimitForBarcodeScan(barcode: String) {
        viewModelScope.launch {
            try {
                val currentCount = itemsRepository.getTotalItemCount()
                if (restrictionManager.canCreateItem(currentCount.toInt())) {
                    _events.emit(ItemsEvent.NavigateToNewItem(collectionId, barcode))
                } else {
                    _uiState.value = _uiState.value.copy(
                        showRestrictionSheet = RestrictionType.Items
                    )
                }
            } catch (e: Exception) {
                // On error, allow the scan (fail open)
                e.printStackTrace()
                _events.emit(ItemsEvent.NavigateToNewItem(collectionId, barcode))
            }
        }
    }

    fun checkExportAccess(onAllowed: () -> Unit) {
        // Synchronous check, unlike the item limit, which needs a repository count.
        if (restrictionManager.canExportToExcel()) {
            onAllowed()
        } else {
            _uiState.value = _uiState.value.copy(
                showRestrictionSheet = RestrictionType.Export
            )
        }
    }

    fun dismissRestrictionSheet() {
        _uiState.value = _uiState.value.copy(showRestrictionSheet = null)
    }

    private fun updateAnalytics() {
        viewModelScope.launch {
            updateAnalyticsUseCase()
        }
    }


    override fun onCleared() {
        super.onCleared()
        // Grouping is kept per collection and dropped when this screen's ViewModel is destroyed.
        groupingStateManager.clearGrouping(collectionId)
    }


    // Unsupported field dialog
    fun dismissUnsupportedFieldDialog() {
        // Resets to a default dialog state rather than null.
        _uiState.value = _uiState.value.copy(unsupportedFieldDialog = UnsupportedFieldDialogState())
    }

    fun toggleShowInactive() {
        // Computed once so the state and the stored preference get the same value; state changes
        // first so the UI updates before the write.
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

    fun onAddFolderClick() {
        // Without create permission the tap does nothing.
        if (!canCreateItems()) return

        viewModelScope.launch {
            sendEvent(
                ItemsEvent.NavigateToFolderEditor(
                    collectionId = collectionId,
                    parentId = _uiState.value.currentFolderId,
                    folderId = null
                )
            )
        }
    }

    fun onFolderClick(folderId: String, folderName: String) {
        // While any folder is selected, a tap toggles selection instead of opening the folder.
        if (_uiState.value.selectedFolderIds.isNotEmpty()) {
            onToggleFolderSelection(folderId)
        } else {
            // Item selection is ended so it does not carry into the opened folder.
            if(_uiState.value.isSelectionMode) {
                stopItemSelection()
            }

            // Set before loadFolders and searchItems, which read currentFolderId and the query
            // from _uiState.
            _uiState.value = _uiState.value.copy(
                currentFolderId = folderId,
                currentFolderName = folderName,
            )

            loadBreadcrumbPath(folderId)
            loadFolders()
            searchItems(collectionId, _uiState.value.searchQuery)
        }
    }

}
