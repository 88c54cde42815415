/*
 * Drives a screen that creates a folder in a collection or edits an existing one. When a folder id
 * is given, the folder is loaded and the state switches to edit mode; otherwise the starting mode
 * of FolderEditorUiState is kept. Input handlers replace an immutable state snapshot held in a
 * StateFlow, while one-off navigation and error messages travel through a Channel exposed as a
 * Flow. Images depend on the mode: in create mode a picked image is only held as pending and
 * passed along on save, while in edit mode it is saved or deleted against the stored folder right
 * away. Saving checks the trimmed name, calls the create or update use case, and navigates back on
 * success.
 */
package com.ixvebex.collections.ui.foldereditor

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixvebex.collections.R
import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.data.errors.GeneralError
import com.ixvebex.collections.core.data.repositories.MediaStorageRepository
import com.ixvebex.collections.core.data.usecases.folders.CreateFolderUseCase
import com.ixvebex.collections.core.data.usecases.folders.GetFolderByIdUseCase
import com.ixvebex.collections.core.data.usecases.folders.UpdateFolderUseCase
import com.ixvebex.collections.core.data.usecases.image.DeleteFolderImageUseCase
import com.ixvebex.collections.core.data.usecases.image.SaveImageForExistingFolderUseCase
import com.ixvebex.collections.core.data.usecases.image.ScheduleImageUploadUseCase
import com.ixvebex.collections.core.data.usecases.items.PendingImage
import com.ixvebex.collections.core.restrictions.RestrictionManager
import com.ixvebex.collections.core.restrictions.RestrictionType
import com.ixvebex.collections.core.utils.getString
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

/**
 * collectionId and parentFolderId go to both create and update. folderId only decides whether a
 * load runs at construction; later calls use the folder id held in the edit mode.
 */
class FolderEditorViewModel(
    private val collectionId: String,
    private val parentFolderId: String?,
    private val folderId: String?,
    private val createFolderUseCase: CreateFolderUseCase,
    private val updateFolderUseCase: UpdateFolderUseCase,
    private val getFolderByIdUseCase: GetFolderByIdUseCase,
    private val saveImageForExistingFolderUseCase: SaveImageForExistingFolderUseCase,
    private val deleteFolderImageUseCase: DeleteFolderImageUseCase,
    private val scheduleImageUploadUseCase: ScheduleImageUploadUseCase,
    private val mediaStorageRepository: MediaStorageRepository,
    private val restrictionManager: RestrictionManager,
) : ViewModel() {

    private val _uiState = MutableStateFlow(
        FolderEditorUiState()
    )
    val uiState: StateFlow<FolderEditorUiState> = _uiState.asStateFlow()

    /**
     * The channel is created with default capacity, so each send suspends until a collector takes
     * the event. receiveAsFlow hands each event to a single collector.
     */
    private val _events = Channel<FolderEditorEvent>()
    val events: Flow<FolderEditorEvent> = _events.receiveAsFlow()


    init {
        // With a null folderId nothing is loaded and the state keeps its initial values.
        if (folderId != null) loadFolder(folderId)
    }

    private fun loadFolder(id: String) {
        viewModelScope.launch {
            when (val result = getFolderByIdUseCase(id)) {
                is Result.Success -> {
                    // If the call succeeds but returns null data, the state stays unchanged and no
                    // error is sent.
                    result.data?.let { folder ->
                        updateState {
                            copy(
                                mode = EditorMode.Edit(id),
                                name = folder.name,
                                color = folder.color,
                                imagePath = folder.imagePath,
                            )
                        }
                    }
                }
                is Result.Error -> sendEvent(FolderEditorEvent.ShowError(getErrorMessage(result.exception)))
            }
        }
    }

    /**
     * Typing clears the empty-name flag that onSaveClick set.
     */
    fun onNameChange(newName: String) = updateState { copy(name = newName, uiErrorName = false) }
    fun onColorSelected(newColor: String?) = updateState { copy(color = newColor) }

    fun onImageSelected(uri: Uri) {
        viewModelScope.launch {
            // The mode is read when the coroutine runs. If a load is still pending, a pick is
            // treated according to the mode at that moment.
            when (val mode = _uiState.value.mode) {
                is EditorMode.Create -> {
                    updateState {
                        copy(pendingImage = PendingImage(uri = uri))
                    }
                }
                is EditorMode.Edit -> {
                    // isUploadingImage is set here and reset in both result branches, so a failed
                    // save does not leave it stuck on.
                    updateState { copy(isUploadingImage = true) }

                    // Uses the folder id stored in EditorMode.Edit, not the constructor argument.
                    when (val result = saveImageForExistingFolderUseCase(uri, collectionId, mode.folderId)) {
                        is Result.Success -> {
                            updateState {
                                copy(imagePath = result.data.path, isUploadingImage = false)
                            }
                        }
                        is Result.Error -> {
                            updateState { copy(isUploadingImage = false) }
                            sendEvent(FolderEditorEvent.ShowError(getString(R.string.image_upload_failed)))
                        }
                    }
                }
            }
        }
    }

    fun onImageDelete() {
        // The state is captured before launching, so the branch follows the mode at the time of
        // the click.
        val state = _uiState.value
        viewModelScope.launch {
            when (val mode = state.mode) {
                is EditorMode.Create -> {
                    updateState { copy(pendingImage = null) }
                }
                is EditorMode.Edit -> {

                    // No progress flag is set for deletion. On failure imagePath keeps its value
                    // and only an error message is shown.
                    when (val result = deleteFolderImageUseCase(mode.folderId)) {
                        is Result.Success -> updateState { copy(imagePath = null) }
                        is Result.Error -> sendEvent(FolderEditorEvent.ShowError(getString(R.string.image_delete_failed)))
                    }
                }
            }
        }
    }

    fun getImageUrl(imagePath: String): String =
        mediaStorageRepository.getImageUrlSync(imagePath)

    /**
     * Besides returning the answer, a refusal sets restrictionType so the UI can show the
     * restriction sheet; dismissRestrictionSheet clears it.
     */
    fun canAddFolderImage(): Boolean {
        if (!restrictionManager.canAddFolderImage()) {
            updateState {
                copy(restrictionType = RestrictionType.FolderImage)
            }
            return false
        }
        return true
    }

    fun dismissRestrictionSheet() {
        updateState { copy(restrictionType = null) }
    }

    fun onSaveClick() {
        // The snapshot taken here supplies the name, color, pending image and mode for the whole
        // save, even if the state changes while it runs.
        val state = _uiState.value
        // For example, "   " trims to "", which sets uiErrorName and returns without calling any
        // use case.
        if (state.name.trim().isBlank()) {
            updateState { copy(uiErrorName = true) }
            return
        }
        viewModelScope.launch {

            // isLoading is cleared only on error; on success the screen navigates away instead.
            updateState { copy(isLoading = true, error = null) }

            when (val mode = state.mode) {
                is EditorMode.Create -> {
                    // Only creation receives the pending image; in edit mode images were already
                    // saved when picked.
                    when (val result = createFolderUseCase(
                        collectionId = collectionId,
                        parentId = parentFolderId,
                        name = state.name.trim(),
                        color = state.color,
                        pendingImage = state.pendingImage
                    )) {
                        is Result.Success -> sendEvent(FolderEditorEvent.NavigateBack)
                        is Result.Error -> {
                            updateState { copy(isLoading = false, error = getErrorMessage(result.exception)) }
                            sendEvent(FolderEditorEvent.ShowError(getErrorMessage(result.exception)))
                        }
                    }
                }
                is EditorMode.Edit -> {

                    when (val result = updateFolderUseCase(
                        folderId = mode.folderId,
                        collectionId = collectionId,
                        parentId = parentFolderId,
                        name = state.name.trim(),
                        color = state.color
                    )) {
                        is Result.Success -> {
                            // Called only after a successful update, and before the navigate-back
                            // event is sent.
                            scheduleImageUploadUseCase()
                            sendEvent(FolderEditorEvent.NavigateBack)
                        }
                        is Result.Error -> {
                            updateState { copy(isLoading = false, error = getErrorMessage(result.exception)) }
                            sendEvent(FolderEditorEvent.ShowError(getErrorMessage(result.exception)))
                        }
                    }
                }
            }
        }
    }

    fun onBackClick() {
        viewModelScope.launch {
            sendEvent(FolderEditorEvent.NavigateBack)
        }
    }

    /**
     * Builds the next state by applying block to the current snapshot and publishing the result as
     * the new value.
     */
    private fun updateState(block: FolderEditorUiState.() -> FolderEditorUiState) {
        _uiState.value = _uiState.value.block()
    }

    /**
     * Each event is sent from its own coroutine, so callers never suspend while waiting for a
     * collector.
     */
    private fun sendEvent(event: FolderEditorEvent) {
        viewModelScope.launch {
            _events.send(event)
        }
    }

    /**
     * Maps known GeneralError types to string resources; for example, FolderNameExists gives
     * folder_name_exists_error. FolderNotFound and any other throwable fall back to error_generic.
     */
    private fun getErrorMessage(throwable: Throwable): String = when (throwable) {
        is GeneralError.InvalidName -> getString(R.string.folder_name_empty_error)
        is GeneralError.FolderNameExists -> getString(R.string.folder_name_exists_error)
        is GeneralError.FolderNotFound -> getString(R.string.error_generic)
        is GeneralError.FolderNotEmpty -> getString(R.string.folder_not_empty_items_error)
        else -> getString(R.string.error_generic)
    }
}
