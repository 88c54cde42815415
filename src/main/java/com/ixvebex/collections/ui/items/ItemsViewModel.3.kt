package com.ixvebex.collections.ui.items

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixvebex.collections.R
import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.data.FolderPickerMoveType
import com.ixvebex.collections.core.data.FolderPickerResult
import com.ixvebex.collections.core.data.errors.GeneralError
import com.ixvebex.collections.core.data.usecases.folders.DeleteFolderUseCase
import com.ixvebex.collections.core.data.usecases.folders.GetFolderDescendantsUseCase
import com.ixvebex.collections.core.data.usecases.folders.MoveFolderToFolderUseCase
import com.ixvebex.collections.core.data.usecases.items.MoveItemsToFolderUseCase
import com.ixvebex.collections.core.utils.getString
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class ItemsViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val getFolderDescendantsUseCase: GetFolderDescendantsUseCase,
    private val deleteFolderUseCase: DeleteFolderUseCase,
    private val moveItemsToFolderUseCase: MoveItemsToFolderUseCase,
    private val moveFolderToFolderUseCase: MoveFolderToFolderUseCase,
) : ViewModel() {
    
    /**
     * Throws IllegalStateException while the view model is built if the "collectionId" argument is
     * absent.
     */
    private val collectionId: String = checkNotNull(savedStateHandle["collectionId"])
    private val _uiState = MutableStateFlow(ItemsState())
    /**
     * No replay and no buffer: an event emitted while nothing collects is dropped, and emit
     * suspends until every active collector has received it.
     */
    private val _events = MutableSharedFlow<ItemsEvent>()

    /**
     * Remembers which folder's options are pending; dismiss, edit, delete and move clear it.
     */
    fun onFolderLongClick(folderId: String) {
        _uiState.value = _uiState.value.copy(folderWaitingOptions = folderId)
    }

    fun onDismissContextMenu() {
        _uiState.value = _uiState.value.copy(
            folderWaitingOptions = null,
        )
    }

    fun onEditFolderClick(folderId: String) {
        // Edit folder action - only for editors
        if (!canEditItems()) return
        
        viewModelScope.launch {
            // Close context menu first
            _uiState.value = _uiState.value.copy(
                folderWaitingOptions = null,
            )
            // currentFolderId is unaffected by the copy above, so reading it after the update
            // gives the same value.
            sendEvent(ItemsEvent.NavigateToFolderEditor(collectionId, _uiState.value.currentFolderId, folderId))
        }
    }

    fun onDeleteFolderClick(folderId: String) {
        // Delete folder action - only when deleting is allowed
        if (!canDeleteItems()) return
        
        viewModelScope.launch {
            // Close context menu
            _uiState.value = _uiState.value.copy(
                folderWaitingOptions = null,
            )

            val result = deleteFolderUseCase(folderId)
            when (result) {
                is Result.Success -> loadFolders()
                is Result.Error -> {
                    // Only FolderNotEmpty gets its own message; every other failure shows the
                    // generic error.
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
            // The moved folder is always excluded, even when the descendants lookup fails and only
            // that id is left.
            val folderIds = (descendantIds + folderId).toList()

            // Close any pending options and navigate to folder picker
            _uiState.value = _uiState.value.copy(
                folderWaitingOptions = null,
            )

            _events.emit(
                ItemsEvent.NavigateToFolderPicker(
                    collectionId = collectionId,
                    currentFolderId = _uiState.value.currentFolderId,
                    excludeFolderIds = folderIds,
                    operationType = FolderPickerMoveType.MoveFolder(folderId)
                )
            )
        }
    }

    fun onMoveItemsClick() {
        if (!canEditItems()) return
        viewModelScope.launch {
            _events.emit(
                ItemsEvent.NavigateToFolderPicker(
                    collectionId = collectionId,
                    currentFolderId = _uiState.value.currentFolderId,
                    excludeFolderIds = emptyList(),
                    operationType = FolderPickerMoveType.MoveItems
                )
            )
        }
    }

    private fun handleFolderPickerResult(result: FolderPickerResult) {
        viewModelScope.launch {
            // destinationFolderId is passed through unchanged, null included.
            when (val moveType = result.moveType) {
                is FolderPickerMoveType.MoveItems -> confirmMoveItems(result.destinationFolderId)
                is FolderPickerMoveType.MoveFolder -> confirmMoveFolder(moveType.folderId, result.destinationFolderId)
            }
        }
    }

    private suspend fun confirmMoveItems(destinationFolderId: String?) {
        // Selection is read when the move is confirmed, not when the picker was opened.
        val itemIds = _uiState.value.selectedItemIds.toList()
        val moveResult = moveItemsToFolderUseCase(itemIds, collectionId, destinationFolderId)
        when (moveResult) {
            is Result.Success -> {
                stopItemSelection()
                // Forced refresh so the moved items are reloaded.
                loadCollectionItems(forceRefresh = true)
            }
            is Result.Error -> {
                // Selection is cleared on failure too, so the user must reselect to retry.
                stopItemSelection()
                sendEvent(ItemsEvent.ShowToastMessage(getString(R.string.error_generic)))
            }
        }
    }

    private suspend fun confirmMoveFolder(folderId: String, destinationFolderId: String?) {
        val moveResult = moveFolderToFolderUseCase(folderId, collectionId, destinationFolderId)
        when (moveResult) {
            is Result.Success -> {
                loadFolders()
            }
            is Result.Error -> {
                sendEvent(ItemsEvent.ShowToastMessage(getString(R.string.error_generic)))
            }
        }
    }

    fun onToggleFolderSelection(folderId: String) {
        val currentSelection = _uiState.value.selectedFolderIds
        // Toggle: an id already selected is removed, otherwise added, so the set never holds
        // duplicates.
        val newSelection = if (currentSelection.contains(folderId)) {
            currentSelection - folderId
        } else {
            currentSelection + folderId
        }
        _uiState.value = _uiState.value.copy(selectedFolderIds = newSelection)
    }
}
