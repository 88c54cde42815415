/*
 * Loads one item and its field values when the view model is created, and publishes progress, data
 * or an error message through a single state flow. A successful item load then loads that item's
 * media in the same coroutine. If the load fails with an unknown field type cause, the whole state
 * is replaced by a dialog-only state, which dismissUnsupportedFieldDialog resets. Permission
 * checks and image URLs are passed through to the injected collaborators, scoped to this
 * collection.
 */
package com.ixvebex.collections.ui.itemdetails

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.components.UnsupportedFieldDialogState
import com.ixvebex.collections.core.data.repositories.MediaStorageRepository
import com.ixvebex.collections.core.data.usecases.itemmedia.GetItemMediaUseCase
import com.ixvebex.collections.core.data.usecases.items.GetItemByIdUseCase
import com.ixvebex.collections.core.exceptions.UnknownFieldTypeException
import com.ixvebex.collections.core.exceptions.unknownFieldTypeCause
import com.ixvebex.collections.core.permissions.PermissionsManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * ViewModel for the ItemDetails screen.
 */
class ItemDetailsViewModel(
    private val collectionId: String,
    private val itemId: String,
    private val getItemByIdUseCase: GetItemByIdUseCase,
    private val getItemMediaUseCase: GetItemMediaUseCase,
    private val mediaStorageRepository: MediaStorageRepository,
    private val permissionsManager: PermissionsManager
) : ViewModel() {

    private val _uiState = MutableStateFlow(ItemDetailsUiState())
    val uiState: StateFlow<ItemDetailsUiState> = _uiState.asStateFlow()

    init {
        // Starts the load at construction, so observers see the loading state without calling
        // anything.
        loadItemDetails()
    }

    // --- Permission delegates ---

    fun canEditItems(): Boolean = permissionsManager.canEditItems(collectionId)

    fun canDeleteItems(): Boolean = permissionsManager.canDeleteItems(collectionId)

    // --- Unsupported field type dialog ---

    fun dismissUnsupportedFieldDialog() {
        // Resets only the dialog. After showUnsupportedFieldDialog the rest of the state is
        // already default, so no item shows until loadItemDetails runs again.
        _uiState.update { it.copy(unsupportedFieldDialogState = UnsupportedFieldDialogState()) }
    }

    private fun handleUnsupportedFieldException(throwable: Throwable): Boolean {
        // A false result means the error has no unknown field type cause, so the caller shows the
        // exception message instead.
        val exception = throwable.unknownFieldTypeCause ?: return false
        showUnsupportedFieldDialog(exception)
        return true
    }

    private fun showUnsupportedFieldDialog(exception: UnknownFieldTypeException) {
        exception.printStackTrace()
        // Replaces the whole state so only the dialog is shown
        _uiState.value = ItemDetailsUiState(unsupportedFieldDialogState = UnsupportedFieldDialogState(isVisible = true))
    }

    /**
     * Public so the screen can retry. Each call clears any earlier error and marks loading before
     * awaiting the use case.
     */
    fun loadItemDetails() {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, error = null) }

            when (val result = getItemByIdUseCase(itemId)) {
                is Result.Success -> {
                    val item = result.data
                    // A success with null data is treated as a missing item, not as an error.
                    if (item != null) {
                        _uiState.update {
                            it.copy(
                                item = item.item,
                                fieldValues = item.fieldValues,
                                isLoading = false
                            )
                        }
                        // Runs only after the item is shown with isLoading false, so media fills
                        // in afterwards without a loading indicator.
                        loadItemMedia(itemId)
                    } else {
                        _uiState.update {
                            it.copy(isLoading = false, error = "Item not found")
                        }
                    }
                }
                is Result.Error -> {
                    // Check if this is an unknown/unsupported field type error
                    if (handleUnsupportedFieldException(result.exception)) return@launch
                    _uiState.update {
                        it.copy(isLoading = false, error = result.exception.message)
                    }
                }
            }
        }
    }

    private suspend fun loadItemMedia(itemId: String) {
        // Media failures leave the state unchanged, so the item still shows with whatever
        // itemMedia held before.
        when (val result = getItemMediaUseCase(itemId)) {
            is Result.Success -> {
                _uiState.update { it.copy(itemMedia = result.data) }
            }
            is Result.Error -> {
                // Ignore media loading errors in this screen
            }
        }
    }

    fun getImageUrl(imagePath: String): String {
        return mediaStorageRepository.getPublicUrl(imagePath)
    }
}
