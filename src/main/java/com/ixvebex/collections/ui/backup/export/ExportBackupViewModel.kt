/*
 * Runs the backup export screen. On creation it loads the user's owned collections and selects all
 * of them. The user can then toggle selections and create a backup file from the chosen ids, and
 * afterwards share that file or save it to the device. Screen state lives in one StateFlow, and
 * every step replaces it with a modified copy. One-off actions such as errors, success messages
 * and launching the save picker go through a buffered channel instead. Sharing and saving read the
 * exported file Uri and path from state, so they only act after startExport has succeeded.
 */
package com.ixvebex.collections.ui.backup.export

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixvebex.collections.R
import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.data.usecases.backup.CreateBackupUseCase
import com.ixvebex.collections.core.data.usecases.backup.SaveBackupUseCase
import com.ixvebex.collections.core.data.usecases.backup.ShareBackupUseCase
import com.ixvebex.collections.core.data.usecases.collections.GetOwnedCollectionsUseCase
import java.io.File
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

class ExportBackupViewModel(
    private val getOwnedCollectionsUseCase: GetOwnedCollectionsUseCase,
    private val createBackupUseCase: CreateBackupUseCase,
    private val shareBackupUseCase: ShareBackupUseCase,
    private val saveBackupUseCase: SaveBackupUseCase
) : ViewModel() {

    private val _uiState = MutableStateFlow(ExportBackupUiState())
    val uiState: StateFlow<ExportBackupUiState> = _uiState.asStateFlow()

    /**
     * The buffered channel keeps events sent while no collector is active until the UI collects
     * them, and receiveAsFlow hands each event to a single collector only once.
     */
    private val _events = Channel<ExportBackupEvent>(Channel.BUFFERED)
    val events: Flow<ExportBackupEvent> = _events.receiveAsFlow()

    /**
     * Loading starts at construction, so the list is already being fetched before the UI
     * subscribes to uiState.
     */
    init {
        loadCollections()
    }

    private fun loadCollections() {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true)

            when (val result = getOwnedCollectionsUseCase()) {
                is Result.Success -> {
                    // Every loaded collection starts selected. For example, collections with ids
                    // a, b and c give selectedCollectionIds {a, b, c}.
                    _uiState.value = _uiState.value.copy(
                        collections = result.data,
                        isLoading = false,
                        selectedCollectionIds = result.data.map { it.id }.toSet()
                    )
                }
                is Result.Error -> {
                    result.exception.printStackTrace()
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        dialogState = DialogState.Error(R.string.error_loading_collections)
                    )
                }
            }
        }
    }

    fun toggleCollectionSelection(collectionId: String, isSelected: Boolean) {
        // Works on a mutable copy so the set held by the current state is never changed in place.
        // Adding an id that is already present, or removing one that is absent, leaves the set as
        // it was.
        val currentIds = _uiState.value.selectedCollectionIds.toMutableSet()
        if (isSelected) {
            currentIds.add(collectionId)
        } else {
            currentIds.remove(collectionId)
        }
        _uiState.value = _uiState.value.copy(selectedCollectionIds = currentIds)
    }

    fun startExport() {
        val selectedIds = _uiState.value.selectedCollectionIds
        // With nothing selected, an error dialog is shown and no backup is created.
        if (selectedIds.isEmpty()) {
            _uiState.value = _uiState.value.copy(
                dialogState = DialogState.Error(R.string.error_export_invalid_selection)
            )
            return
        }

        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isExporting = true)

            // The selection is read again from state inside the coroutine, and isExporting stays
            // true until the use case returns.
            when (val result = createBackupUseCase(_uiState.value.selectedCollectionIds.toList())) {
                is Result.Success -> {
                    _uiState.value = _uiState.value.copy(
                        isExporting = false,
                        exportedFileUri = result.data.fileUri,
                        exportedFilePath = result.data.filePath,
                        showSuccessBottomSheet = true
                    )
                }
                is Result.Error -> {
                    result.exception.printStackTrace()
                    _uiState.value = _uiState.value.copy(
                        isExporting = false,
                        dialogState = DialogState.Error(R.string.export_error_message)
                    )
                }
            }
        }
    }

    fun shareBackup() {
        viewModelScope.launch {
            // If no export has succeeded yet there is no Uri, and the coroutine ends without
            // sharing anything.
            val fileUri = _uiState.value.exportedFileUri ?: return@launch
            val fileName = File(_uiState.value.exportedFilePath ?: "").name

            when (val result = shareBackupUseCase(fileUri, fileName)) {
                is Result.Success -> {
                    // A successful share closes the success sheet. On failure the sheet stays open
                    // and a generic error event is sent.
                    dismissBottomSheet()
                }
                is Result.Error -> {
                    _events.send(ExportBackupEvent.ShowError(R.string.error_generic))
                }
            }
        }
    }

    fun saveToDevice() {
        val fileName = File(_uiState.value.exportedFilePath ?: "").name
        // The picker intent is built right away. Only the send runs in a coroutine, because
        // Channel.send suspends.
        val intent = saveBackupUseCase.createSaveIntent(fileName)

        viewModelScope.launch {
            _events.send(ExportBackupEvent.LaunchSavePicker(intent))
        }
    }

    /**
     * Receives the destination picked in the save picker and copies the exported file there. The
     * bottom sheet closes before the success message is sent.
     */
    fun onSaveLocationSelected(uri: Uri) {
        viewModelScope.launch {
            val sourceUri = _uiState.value.exportedFileUri ?: return@launch

            when (val result = saveBackupUseCase.saveToUri(sourceUri, uri)) {
                is Result.Success -> {
                    dismissBottomSheet()
                    _events.send(ExportBackupEvent.ShowSuccess(R.string.export_success_saved))
                }
                is Result.Error -> {
                    _events.send(ExportBackupEvent.ShowError(R.string.error_generic))
                }
            }
        }
    }

    fun dismissBottomSheet() {
        _uiState.value = _uiState.value.copy(
            showSuccessBottomSheet = false
        )
    }

    fun dismissDialog() {
        // Hidden replaces any error dialog, whether it came from loading, an invalid selection or
        // a failed export.
        _uiState.value = _uiState.value.copy(dialogState = DialogState.Hidden)
    }
}
