/*
 * Drives the template selection screen by exposing the template list and a creating flag, and by
 * turning a template pick into a new collection. The list is filled once at construction from the
 * fixed template set. Picking a template sets the flag, runs the creation use case, clears the
 * flag, and then emits either a created event or a localized error message. Lasting state lives in
 * a StateFlow that always holds the latest value. One-off events go through a channel read with
 * receiveAsFlow, so each event reaches a single collector.
 */
package com.ixvebex.collections.ui.templates

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixvebex.collections.R
import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.data.errors.GeneralError
import com.ixvebex.collections.core.data.model.template.CollectionTemplate
import com.ixvebex.collections.core.data.usecases.collections.CreateCollectionFromTemplateUseCase
import com.ixvebex.collections.core.utils.getString
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

class TemplateSelectionViewModel(
    private val createCollectionFromTemplateUseCase: CreateCollectionFromTemplateUseCase
) : ViewModel() {

    private val _uiState = MutableStateFlow(TemplateSelectionUiState())
    val uiState: StateFlow<TemplateSelectionUiState> = _uiState.asStateFlow()

    /**
     * The default channel has no buffer, so a send waits until the UI collects the event.
     */
    private val _uiEvent = Channel<TemplateSelectionUiEvent>()
    val uiEvent: Flow<TemplateSelectionUiEvent> = _uiEvent.receiveAsFlow()

    init {
        loadTemplates()
    }

    private fun loadTemplates() {
        updateState { it.copy(templates = CollectionTemplate.all, isCreating = false) }
    }

    fun selectTemplate(template: CollectionTemplate) {
        viewModelScope.launch {
            // Set before the call so the UI can show progress; both result branches reset it to
            // false.
            updateState { it.copy(isCreating = true) }

            when (val result = createCollectionFromTemplateUseCase(template)) {
                is Result.Success -> {
                    // The event carries the template's own resource name, not a name read back
                    // from the created collection.
                    val templateName = getString(template.nameRes)
                    updateState { it.copy(isCreating = false) }
                    sendEvent(
                        TemplateSelectionUiEvent.CollectionCreated(
                            collectionId = result.data,
                            collectionName = templateName
                        )
                    )
                }

                is Result.Error -> {
                    val message = getErrorMessage(result.exception)
                    updateState { it.copy(isCreating = false) }
                    sendEvent(
                        TemplateSelectionUiEvent.ShowError(
                            message = message
                        )
                    )
                }
            }
        }
    }

    fun showCustomCollectionDialog() {
        sendEvent(TemplateSelectionUiEvent.ShowCustomCollectionDialog)
    }

    private fun updateState(block: (TemplateSelectionUiState) -> TemplateSelectionUiState) {
        _uiState.value = block(_uiState.value)
    }

    private fun sendEvent(event: TemplateSelectionUiEvent) {
        // Sends from a new coroutine so that callers return at once, even while the unbuffered
        // send waits. This includes the non-suspending showCustomCollectionDialog.
        viewModelScope.launch {
            _uiEvent.send(event)
        }
    }

    /**
     * Any throwable not listed here, for example a plain IOException, yields the generic error
     * text.
     */
    private fun getErrorMessage(throwable: Throwable): String {
        return when (throwable) {
            is GeneralError.InvalidName -> getString(R.string.error_label_empty)
            is GeneralError.UserNotAuthenticated -> getString(R.string.error_user_not_authenticated)
            is GeneralError.NetworkError -> getString(R.string.error_network)
            else -> getString(R.string.error_generic)
        }
    }
}
