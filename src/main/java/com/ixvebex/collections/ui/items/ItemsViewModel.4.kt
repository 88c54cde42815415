package com.ixvebex.collections.ui.items

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.components.UnsupportedFieldDialogState
import com.ixvebex.collections.core.data.model.ItemsViewType
import com.ixvebex.collections.core.data.statemanager.FilterStateManager
import com.ixvebex.collections.core.data.usecases.collectionpreferences.GetViewConfigUseCase
import com.ixvebex.collections.core.data.usecases.folders.GetFolderAncestorsUseCase
import com.ixvebex.collections.core.data.usecases.folders.GetFolderByIdUseCase
import com.ixvebex.collections.core.exceptions.UnknownFieldTypeException
import com.ixvebex.collections.core.exceptions.isUnknownFieldTypeException
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class ItemsViewModel @Inject constructor(
    private val getViewConfigUseCase: GetViewConfigUseCase,
    private val getFolderByIdUseCase: GetFolderByIdUseCase,
    private val getFolderAncestorsUseCase: GetFolderAncestorsUseCase,
    private val savedStateHandle: SavedStateHandle,
    private val filterStateManager: FilterStateManager,
) : ViewModel() {

    /**
     * A missing "collectionId" argument becomes an empty string, and every lookup and search below
     * then runs with that empty id.
     */
    val collectionId: String = savedStateHandle.get<String>("collectionId") ?: ""

    private val _uiState = MutableStateFlow(ItemsState())
    /**
     * With no replay or buffer, an event sent while nothing collects is dropped, and emit suspends
     * until every current collector has received it.
     */
    private val _events = MutableSharedFlow<ItemsEvent>()


    fun navigateToRootFolder() {
        // Folder and breadcrumb are cleared first, so the reloads below run against the root.
        _uiState.value = _uiState.value.copy(
            currentFolderId = null,
            currentFolderName = null,
            breadcrumbPath = emptyList()
        )
        loadFolders()
        // The current search query is kept across folder changes.
        searchItems(collectionId, _uiState.value.searchQuery)
    }

    fun navigateToParentFolder() {
        // At the root there is no parent, so this does nothing.
        val currentFolderId = _uiState.value.currentFolderId ?: return
        viewModelScope.launch {
            val result = getFolderByIdUseCase(currentFolderId)
            when (result) {
                is Result.Success -> {
                    val folder = result.data
                    // A successful lookup can still return no folder, which is handled like an
                    // error.
                    if (folder != null) {
                        // Id of the parent folder (null if the parent is the root)
                        val parentId = folder.parentId

                        // 1. Update state to show parent
                        _uiState.value = _uiState.value.copy(
                            currentFolderId = parentId,
                            currentFolderName = null
                        )

                        // A null parentId means the parent is the root.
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


    /**
     * The breadcrumb arrives asynchronously, so folders and items may reload before the path is
     * updated.
     */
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

    /**
     * In a sub-folder, onNavigateBack is never called, so the screen stays open until the root is
     * reached.
     */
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
            val result = getFolderAncestorsUseCase(folderId)
            when (result) {
                is Result.Success -> {
                    val path = result.data
                    _uiState.value = _uiState.value.copy(
                        breadcrumbPath = path
                    )
                }

                is Result.Error -> {
                    // A failed ancestor lookup clears the breadcrumb instead of keeping the old
                    // path.
                    _uiState.value = _uiState.value.copy(
                        breadcrumbPath = emptyList()
                    )
                }
            }
        }
    }

    private suspend fun sendEvent(event: ItemsEvent) {
        _events.emit(event)
    }

    /**
     * Returns true only when the throwable is an unknown field type and the dialog has been shown.
     */
    private fun handleUnsupportedFieldException(throwable: Throwable): Boolean {
        val exception = throwable.isUnknownFieldTypeException() ?: return false
        showUnsupportedFieldDialog(exception)
        return true
    }

    private fun showUnsupportedFieldDialog(exception: UnknownFieldTypeException) {
        exception.printStackTrace()
        // Replaces the whole state with one that only shows the dialog
        _uiState.value = ItemsState(
            unsupportedFieldDialogState = UnsupportedFieldDialogState(
                isVisible = true
            )
        )
    }

    fun loadCollectionItems(forceRefresh: Boolean = false) {
        // Without forceRefresh, a screen that already holds items skips the whole load, including
        // the config and filter refresh.
        if (!forceRefresh && _uiState.value.items.isNotEmpty()) return
        // The filter state is read before the coroutine starts, so the later search runs with the
        // filters saved for this collection.
        val currentFilterState = filterStateManager.getFilterState(collectionId)
        _uiState.value = _uiState.value.copy(
            filterState = currentFilterState
        )

        viewModelScope.launch {
            val cfg = getViewConfigUseCase(collectionId)
            // On a failed config read, the previous view settings stay in place. valueOf throws
            // IllegalArgumentException when currentMode matches no ItemsViewType name.
            if (cfg is Result.Success) {
                val loaded = cfg.data
                _uiState.value = _uiState.value.copy(
                    viewType = ItemsViewType.valueOf(loaded.currentMode),
                    aspectMode = loaded.aspectMode,
                    gridConfig = loaded.gridConfig,
                    tableConfig = loaded.tableConfig,
                    showFieldLabels = loaded.showFieldLabels
                )
            }
            // A true result ends the load here, so folders, field options, search and analytics
            // are all skipped.
            if (checkFieldsAndPermissions()) return@launch
            loadFolders()
            loadFieldOptions(collectionId)
            searchItems(collectionId, _uiState.value.searchQuery)
            updateAnalytics()
        }
    }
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


}
