/*
 * Drives a folder picker screen for one collection. On creation it fetches the whole folder tree
 * one level at a time, drops the excluded folders and expands the branches that lead to the
 * starting folder. The UI reads a single state flow and changes selection and expansion through
 * the public handlers. It receives one-shot navigation events through a channel. Confirming passes
 * the selected id, which may be null, to the result manager along with the collection and move
 * type, then asks to navigate back.
 */
package com.ixvebex.collections.ui.folderpicker

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.data.FolderPickerMoveType
import com.ixvebex.collections.core.data.FolderPickerResultManager
import com.ixvebex.collections.core.data.model.Folder
import com.ixvebex.collections.core.data.usecases.folders.GetFoldersUseCase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

class FolderPickerViewModel(
    private val collectionId: String,
    private val currentFolderId: String?,
    private val excludedFolderIds: List<String>,
    private val moveType: FolderPickerMoveType,
    private val getFoldersUseCase: GetFoldersUseCase,
    private val folderPickerResultManager: FolderPickerResultManager
) : ViewModel() {

    /**
     * Selection starts at the current folder, so confirming without any change returns the
     * starting folder.
     */
    private val _uiState = MutableStateFlow(FolderPickerUiState(
        selectedFolderId = currentFolderId))
    val uiState: StateFlow<FolderPickerUiState> = _uiState.asStateFlow()

    private val _events = Channel<FolderPickerEvent>()
    /**
     * Events are sent over a channel rather than stored in state, so each navigation request
     * reaches a collector only once.
     */
    val events: Flow<FolderPickerEvent> = _events.receiveAsFlow()

    init {
        loadFolders()
    }

    /**
     * Loads all folders for the collection and auto-expands the ancestor path
     * of the current folder.
     */
    private fun loadFolders() {
        viewModelScope.launch {
            updateState { it.copy(isLoading = true, errorMessage = null) }
            try {
                // BFS across all levels to collect every folder in the tree
                val allFolders = mutableListOf<Folder>()
                // This queue holds parent ids, and null requests the top-level folders. Taking
                // from the front gives level order. Each returned folder's id is queued so that
                // its children are fetched next. The loop ends once every queued parent has been
                // fetched.
                val queue = mutableListOf<String?>(null) // null = root
                while (queue.isNotEmpty()) {
                    val parentId = queue.removeAt(0)
                    when (val result = getFoldersUseCase(collectionId, parentId)) {
                        is Result.Success -> {
                            allFolders.addAll(result.data)
                            queue.addAll(result.data.map { it.id })
                        }
                        is Result.Error -> {
                            // A failure at any level abandons the whole load, and folders gathered
                            // from earlier levels are not shown.
                            updateState { it.copy(isLoading = false, errorMessage = result.exception.message) }
                            return@launch
                        }
                    }
                }
                // Only the listed ids are removed, so children of an excluded folder stay unless
                // they are listed too.
                val filteredFolders = allFolders.filter { it.id !in excludedFolderIds }
                // Pre-expand every ancestor of the current folder
                val autoExpanded = if (currentFolderId != null) {
                    // The unfiltered list is used so the ancestor chain still resolves through
                    // excluded folders.
                    buildAncestorPath(currentFolderId, allFolders)
                } else {
                    emptySet()
                }
                updateState {
                    it.copy(
                        isLoading = false,
                        folders = filteredFolders,
                        expandedFolderIds = autoExpanded
                    )
                }
            } catch (e: Exception) {
                updateState { it.copy(isLoading = false, errorMessage = e.message) }
            }
        }
    }

    fun onFolderSelected(folderId: String?) {
        updateState { it.copy(selectedFolderId = folderId) }
    }

    fun toggleFolderExpanded(folderId: String) {
        // This adds the id to the set or removes it. For example, {A} toggled with A becomes {},
        // and toggled with B becomes {A, B}.
        updateState { it.copy(
            expandedFolderIds = if (it.expandedFolderIds.contains(folderId))
                it.expandedFolderIds - folderId
            else it.expandedFolderIds + folderId
        ) }
    }

    fun onConfirmClick() {
        viewModelScope.launch {
            folderPickerResultManager.setResult(
                collectionId,
                moveType,
                _uiState.value.selectedFolderId
            )
            // This runs after setResult returns, so the result is stored before navigation is
            // requested.
            sendEvent(FolderPickerEvent.NavigateBack)
        }
    }

    fun onBackClick() {
        viewModelScope.launch {
            sendEvent(FolderPickerEvent.NavigateBack)
        }
    }

    private fun updateState(block: (FolderPickerUiState) -> FolderPickerUiState) {
        _uiState.value = block(_uiState.value)
    }

    private fun sendEvent(event: FolderPickerEvent) {
        // Each event is sent in its own coroutine, so callers never suspend while waiting for a
        // collector.
        viewModelScope.launch { _events.send(event) }
    }

    /**
     * Walks up the parent chain from [folderId] and returns the set of every
     * ancestor ID.  Used to auto-expand the tree to the current folder's location.
     */
    private fun buildAncestorPath(folderId: String, allFolders: List<Folder>): Set<String> {
        val ancestors = mutableSetOf<String>()
        // For example, if C's parent is B and B's parent is A at the root, the result is {B, A}.
        // The folder itself is never included.
        var current: String? = folderId
        while (current != null) {
            val parent = allFolders.find { it.id == current }?.parentId
            if (parent != null) {
                ancestors.add(parent)
                current = parent
            } else {
                // The walk stops at a root folder, or when the id is not among the loaded folders.
                current = null
            }
        }
        return ancestors
    }
}
