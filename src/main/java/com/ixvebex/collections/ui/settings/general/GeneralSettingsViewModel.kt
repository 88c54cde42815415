/*
 * Keeps the General Settings screen state in one StateFlow that the UI reads. The crop toggle and
 * crop aspect are loaded once through get use cases. Theme mode and item click action are
 * collected from the preferences manager for the ViewModel's whole life. Crop changes show in the
 * state first, are then written through set use cases, and are rolled back on Result.Error. Theme
 * and click action writes go only to the preferences manager and reach the state through the
 * running collectors.
 */
package com.ixvebex.collections.ui.settings.general

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.ixvebex.collections.core.common.ItemClickAction
import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.common.ThemeMode
import com.ixvebex.collections.core.data.model.settings.CropAspect
import com.ixvebex.collections.core.data.model.settings.cropAspectSpec
import com.ixvebex.collections.core.data.model.settings.showCropActivity
import com.ixvebex.collections.core.data.repositories.PreferencesManager
import com.ixvebex.collections.core.data.usecases.settings.GetSettingUseCase
import com.ixvebex.collections.core.data.usecases.settings.SetSettingUseCase

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * ViewModel for the General Settings screen.
 * Manages state for crop behavior through UseCases, and theme mode and item click action
 * through the PreferencesManager.
 */
class GeneralSettingsViewModel(
    private val getShowCropActivity: GetSettingUseCase<Boolean>,
    private val getCropAspect: GetSettingUseCase<CropAspect>,
    private val setShowCropActivity: SetSettingUseCase<Boolean>,
    private val setCropAspectSetting: SetSettingUseCase<CropAspect>,
    private val preferencesManager: PreferencesManager
) : ViewModel() {

    /**
     * Each writer replaces the state with a copy that changes only its own field, so the loader,
     * collectors and setters do not reset each other's values.
     */
    private val _uiState = MutableStateFlow(GeneralSettingsUiState())
    val uiState: StateFlow<GeneralSettingsUiState> = _uiState.asStateFlow()

    /**
     * Each call starts its own coroutine, so the crop load and both collectors run side by side
     * and this order does not decide which field arrives first.
     */
    init {
        loadSettings()
        observeThemeMode()
        observeItemClickAction()
    }

    /**
     * Both reads run one after the other in a single coroutine; on Result.Error the toggle falls
     * back to true and the aspect to CropAspect.FREE.
     */
    private fun loadSettings() {
        viewModelScope.launch {
            // Load crop activity setting
            when (val result = getShowCropActivity(showCropActivity)) {
                is Result.Success -> {
                    _uiState.value = _uiState.value.copy(
                        showCropActivity = result.data
                    )
                }
                is Result.Error -> {
                    _uiState.value = _uiState.value.copy(
                        showCropActivity = true
                    )
                }
            }

            // Load crop aspect setting
            when (val result = getCropAspect(cropAspectSpec)) {
                is Result.Success -> {
                    _uiState.value = _uiState.value.copy(
                        cropAspect = result.data
                    )
                }
                is Result.Error -> {
                    _uiState.value = _uiState.value.copy(
                        cropAspect = CropAspect.FREE
                    )
                }
            }
        }
    }

    private fun observeThemeMode() {
        viewModelScope.launch {
            // collect suspends for as long as the flow keeps emitting, which is why each
            // preference gets its own coroutine.
            preferencesManager.getThemeMode().collect { mode ->
                _uiState.value = _uiState.value.copy(themeMode = mode)
            }
        }
    }

    private fun observeItemClickAction() {
        viewModelScope.launch {
            preferencesManager.getItemClickAction().collect { action ->
                _uiState.value = _uiState.value.copy(itemClickAction = action)
            }
        }
    }

    /**
     * Toggle crop activity preference using SetSettingUseCase.
     * Optimistically updates UI, reverts on failure.
     */
    fun toggleShowCropActivity(enabled: Boolean) {
        // Optimistic update - instant UI feedback
        _uiState.value = _uiState.value.copy(showCropActivity = enabled)

        viewModelScope.launch {
            // For example, turning cropping off shows false at once; on success the aspect is also
            // saved and shown as FREE; on error the toggle goes back to true.
            when (val result = setShowCropActivity(showCropActivity, enabled)) {
                is Result.Success -> {
                    // If cropping is being disabled, reset crop aspect to Free
                    if (!enabled) {
                        setCropAspectSetting(cropAspectSpec, CropAspect.FREE)
                        // The state is set to FREE once the save call returns, whatever that call
                        // returned.
                        _uiState.value = _uiState.value.copy(cropAspect = CropAspect.FREE)
                    }
                }
                is Result.Error -> {
                    // Revert optimistic update on error
                    _uiState.value = _uiState.value.copy(showCropActivity = !enabled)
                }
            }
        }
    }

    /**
     * Set crop aspect preference using SetSettingUseCase.
     * Optimistically updates UI, reverts on failure.
     */
    fun setCropAspect(aspect: CropAspect) {
        // Captured before the optimistic write so a failed save can restore it; if the state
        // showed FREE and saving another aspect fails, it shows FREE again.
        val previousAspect = _uiState.value.cropAspect

        // Optimistic update - instant UI feedback
        _uiState.value = _uiState.value.copy(cropAspect = aspect)

        viewModelScope.launch {
            val result = setCropAspectSetting(cropAspectSpec, aspect)
            if (result is Result.Error) {
                // Revert optimistic update on error
                _uiState.value = _uiState.value.copy(cropAspect = previousAspect)
            }
        }
    }

    fun setThemeMode(themeMode: ThemeMode) {
        viewModelScope.launch {
            try {
                // No optimistic update here: the new mode reaches uiState only through the
                // observeThemeMode collector. A thrown exception is printed and leaves the state
                // unchanged.
                preferencesManager.setThemeMode(themeMode)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun setItemClickAction(action: ItemClickAction) {
        viewModelScope.launch {
            try {
                // As with the theme, the new action appears in uiState only when the
                // observeItemClickAction collector receives it.
                preferencesManager.setItemClickAction(action)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

}
