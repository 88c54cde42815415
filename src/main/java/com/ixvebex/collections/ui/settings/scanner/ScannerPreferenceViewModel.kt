/*
 * Loads the saved barcode format selection at creation and exposes it as a StateFlow of
 * ScannerPreferenceUiState. Toggling a format changes the state at once, then saves the new list
 * in the background and rolls back with an error message if saving fails. Errors remain in the
 * state until clearError is called.
 */
package com.ixvebex.collections.ui.settings.scanner

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.constants.BarcodeFormats
import com.ixvebex.collections.core.data.model.settings.barcodeFormats
import com.ixvebex.collections.core.data.usecases.settings.GetSettingUseCase
import com.ixvebex.collections.core.data.usecases.settings.SetSettingUseCase

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class ScannerPreferenceViewModel(
    private val getBarcodeFormatsUseCase: GetSettingUseCase<List<String>>,
    private val setBarcodeFormatsUseCase: SetSettingUseCase<List<String>>
) : ViewModel() {

    /**
     * Every update reads the current value and writes a copy of it, so fields not named in copy
     * keep their values.
     */
    private val _uiState = MutableStateFlow(ScannerPreferenceUiState())
    val uiState: StateFlow<ScannerPreferenceUiState> = _uiState.asStateFlow()

    init {
        loadBarcodeFormats()
    }

    private fun loadBarcodeFormats() {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isBarcodeFormatsLoading = true)

            // The loading flag stays true until one of the branches below clears it.
            val result = getBarcodeFormatsUseCase(barcodeFormats)
            when (result) {
                is Result.Success -> {
                    // An empty stored list is shown as BarcodeFormats.ALL_FORMATS rather than as
                    // an empty selection.
                    _uiState.value = _uiState.value.copy(
                        selectedBarcodeFormats = result.data.ifEmpty { BarcodeFormats.ALL_FORMATS },
                        isBarcodeFormatsLoading = false
                    )
                }
                is Result.Error -> {
                    result.exception.printStackTrace()
                    _uiState.value = _uiState.value.copy(
                        selectedBarcodeFormats = BarcodeFormats.ALL_FORMATS,
                        isBarcodeFormatsLoading = false,
                        error = "Failed to load settings"
                    )
                }
            }
        }
    }

    /**
     * Removes the format if it is present and appends it if it is absent. For example, with
     * QR_CODE and EAN_13 selected, toggling EAN_13 leaves only QR_CODE, and toggling CODE_128 adds
     * it at the end.
     */
    fun toggleBarcodeFormat(format: String) {
        val currentFormats = _uiState.value.selectedBarcodeFormats
        val newFormats = if (currentFormats.contains(format)) {
            currentFormats - format
        } else {
            currentFormats + format
        }

        _uiState.value = _uiState.value.copy(selectedBarcodeFormats = newFormats)

        viewModelScope.launch {
            when (val result = setBarcodeFormatsUseCase(barcodeFormats, newFormats)) {
                is Result.Success   -> { /* Nothing to do, success!  */ }

                is Result.Error -> {
                    // A failed save restores the list captured at the start of this call and sets
                    // an error. A successful save leaves the already-updated state as it is.
                    result.exception.printStackTrace()
                    // Revert to the old value if the save failed
                    _uiState.value = _uiState.value.copy(
                        selectedBarcodeFormats = currentFormats,
                        error = "Failed to save barcode format settings"
                    )
                }
            }
        }
    }

    fun clearError() {
        _uiState.value = _uiState.value.copy(error = null)
    }
}
