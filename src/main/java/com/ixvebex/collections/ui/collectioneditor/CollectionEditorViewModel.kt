/*
 * Drives a screen that either creates a new collection or edits an existing one. A non-null id
 * passed to the constructor loads that collection through the get-collections use case and
 * switches the state into edit mode; otherwise the state keeps its defaults. Input callbacks
 * replace an immutable UI state held in a StateFlow, while one-off outcomes (errors, a saved
 * result, navigation) travel through a Channel exposed as a Flow. Saving validates the name, turns
 * the chosen palette index into a hex color and calls the create or update use case according to
 * the current mode.
 */
package com.ixvebex.collections.ui.collectioneditor

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixvebex.collections.App
import com.ixvebex.collections.R
import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.common.ext.toHex
import com.ixvebex.collections.core.data.errors.GeneralError
import com.ixvebex.collections.core.data.usecases.collections.CreateCollectionUseCase
import com.ixvebex.collections.core.data.usecases.collections.GetCollectionsUseCase
import com.ixvebex.collections.core.data.usecases.collections.UpdateCollectionUseCase
import com.ixvebex.collections.core.theme.CollectionPastelColors
import com.ixvebex.collections.core.utils.getString
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

class CollectionEditorViewModel(
    collectionId: String?,
    private val createCollectionUseCase: CreateCollectionUseCase,
    private val updateCollectionUseCase: UpdateCollectionUseCase,
    private val getCollectionsUseCase: GetCollectionsUseCase
) : ViewModel() {

    private val _uiState = MutableStateFlow(CollectionEditorUiState())
    val uiState: StateFlow<CollectionEditorUiState> = _uiState.asStateFlow()

    /**
     * Channel() has rendezvous capacity, so each send suspends until a collector takes the event,
     * and receiveAsFlow hands each event to a single collector with no replay for later
     * subscribers.
     */
    private val _events = Channel<CollectionEditorEvent>()
    val events: Flow<CollectionEditorEvent> = _events.receiveAsFlow()

    init {
        if (collectionId != null) {
            loadCollection(collectionId)
        }
    }

    private fun loadCollection(collectionId: String) {
        viewModelScope.launch {
            when (val result = getCollectionsUseCase()) {
                is Result.Success -> {
                    // The use case returns every collection and the match is found here; if no id
                    // matches, nothing changes and no event is sent, so the screen keeps its
                    // default state.
                    val collection = result.data.find { it.id == collectionId }
                    if (collection != null) {
                        // The stored color is a hex string, and its position in PASTEL_COLORS
                        // becomes the index, so a hex equal to the third palette entry gives 2. A
                        // color not in the palette makes indexOf return -1, which takeIf turns
                        // into null, the same as having no color.
                        val colorIndex = collection.color?.let { colorHex ->
                            PASTEL_COLORS.indexOf(colorHex).takeIf { it >= 0 }
                        }
                        updateState {
                            it.copy(
                                mode = EditorMode.Edit(collectionId),
                                name = collection.name,
                                emoji = collection.emoji,
                                colorIndex = colorIndex
                            )
                        }
                    }
                }
                is Result.Error -> {
                    sendEvent(CollectionEditorEvent.ShowError(getErrorMessage(result.exception)))
                }
            }
        }
    }

    fun onNameChange(newName: String) {
        // Typing clears the name error flag that onSaveClick sets.
        updateState { it.copy(name = newName, uiErrorName = false) }
    }

    fun onChooseEmojiClick() {
        updateState { it.copy(showEmojiPicker = true) }
    }

    fun onEmojiSelected(newEmoji: String?) {
        updateState { it.copy(emoji = newEmoji, showEmojiPicker = false) }
    }

    fun onColorSelected(newColorIndex: Int?) {
        updateState { it.copy(colorIndex = newColorIndex) }
    }

    fun onSaveClick() {
        // This snapshot is what the coroutine below saves, so edits made after the tap are not
        // included.
        val state = _uiState.value

        // A name made only of spaces counts as blank: it sets the error flag and returns before
        // any loading state or use case call.
        if (state.name.trim().isBlank()) {
            updateState { it.copy(uiErrorName = true) }
            return
        }

        viewModelScope.launch {
            updateState { it.copy(isLoading = true, error = null) }

            // getOrNull keeps an out-of-range index from throwing; both that case and a null index
            // save the collection with no color.
            val colorHex = state.colorIndex?.let { PASTEL_COLORS.getOrNull(it) }

            when (val mode = state.mode) {
                is EditorMode.Create -> {
                    when (val result = createCollectionUseCase(
                        name = state.name.trim(),
                        color = colorHex,
                        emoji = state.emoji
                    )) {
                        is Result.Success -> {
                            // The new id comes from the create result, and the name is sent
                            // trimmed, matching what was stored.
                            sendEvent(
                                CollectionEditorEvent.CollectionSaved(
                                    collectionId = result.data,
                                    collectionName = state.name.trim(),
                                    isNewCollection = true
                                )
                            )
                        }
                        is Result.Error -> {
                            // On failure, loading ends and the message is kept in state and also
                            // emitted as a one-shot event.
                            updateState {
                                it.copy(isLoading = false, error = getErrorMessage(result.exception))
                            }
                            sendEvent(CollectionEditorEvent.ShowError(getErrorMessage(result.exception)))
                        }
                    }
                }
                is EditorMode.Edit -> {
                    when (val result = updateCollectionUseCase(
                        collectionId = mode.collectionId,
                        name = state.name.trim(),
                        color = colorHex,
                        emoji = state.emoji
                    )) {
                        is Result.Success -> {
                            // A successful edit emits two separate events: the saved result, then
                            // a request to leave the screen.
                            sendEvent(
                                CollectionEditorEvent.CollectionSaved(
                                    collectionId = mode.collectionId,
                                    collectionName = state.name.trim(),
                                    isNewCollection = false
                                )
                            )
                            sendEvent(CollectionEditorEvent.NavigateBack)
                        }
                        is Result.Error -> {
                            updateState {
                                it.copy(isLoading = false, error = getErrorMessage(result.exception))
                            }
                            sendEvent(CollectionEditorEvent.ShowError(getErrorMessage(result.exception)))
                        }
                    }
                }
            }
        }
    }

    fun onBackClick() {
        // Back navigation goes through the event channel, so the screen performs it when it
        // collects the event.
        viewModelScope.launch {
            sendEvent(CollectionEditorEvent.NavigateBack)
        }
    }

    fun dismissEmojiPicker() {
        updateState { it.copy(showEmojiPicker = false) }
    }

    /**
     * Applies the transform to the current value and publishes the result; StateFlow does not emit
     * a new state that equals the old one.
     */
    private fun updateState(transform: (CollectionEditorUiState) -> CollectionEditorUiState) {
        _uiState.value = transform(_uiState.value)
    }

    private fun sendEvent(event: CollectionEditorEvent) {
        // Each event is sent from its own coroutine, so callers never suspend; with the rendezvous
        // channel, the send waits until the screen collects the event, and it is cancelled along
        // with viewModelScope.
        viewModelScope.launch { _events.send(event) }
    }

    companion object {
        /**
         * The list position is the colorIndex kept in the UI state. Reordering
         * CollectionPastelColors changes which color an existing index means.
         */
        val PASTEL_COLORS = CollectionPastelColors.map { it.toHex() }
    }

    /**
     * Known GeneralError types map to their own string resources; any other throwable gets the
     * generic message, read through the application context.
     */
    private fun getErrorMessage(error: Throwable): String = when (error) {
        is GeneralError.InvalidName -> getString(R.string.error_label_empty)
        is GeneralError.UserNotAuthenticated -> getString(R.string.error_user_not_authenticated)
        is GeneralError.NetworkError -> getString(R.string.error_network)
        else -> App.get().applicationContext.getString(R.string.error_generic)
    }
}
