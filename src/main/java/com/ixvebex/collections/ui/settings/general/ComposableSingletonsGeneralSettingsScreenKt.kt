package com.ixvebex.collections.ui.settings.general

import androidx.compose.runtime.Composable
import com.ixvebex.collections.core.common.ItemClickAction
import com.ixvebex.collections.core.common.ThemeMode
import com.ixvebex.collections.core.data.model.settings.CropAspect

/**
 * Shared composable lambda instances that render the general settings content with sample states.
 */
object ComposableSingletonsGeneralSettingsScreenKt {

    /** Default SYSTEM theme. */
    internal val systemThemeLambda: @Composable () -> Unit = {
        GeneralSettingsScreenContent(
            uiState = GeneralSettingsUiState(cropAspect = CropAspect.FREE, themeMode = ThemeMode.SYSTEM),
            onShowCropActivityChange = {},
            onCropAspectChange = {},
            onThemeModeChange = {},
            onItemClickActionChange = {},
        )
    }

    /** Light theme override with the crop activity turned off. */
    internal val lightThemeLambda: @Composable () -> Unit = {
        GeneralSettingsScreenContent(
            uiState = GeneralSettingsUiState(
                showCropActivity = false,
                cropAspect = CropAspect.FREE,
                themeMode = ThemeMode.LIGHT,
            ),
            onShowCropActivityChange = {},
            onCropAspectChange = {},
            onThemeModeChange = {},
            onItemClickActionChange = {},
        )
    }

    /** Square crop aspect + dark theme. */
    internal val squareDarkLambda: @Composable () -> Unit = {
        GeneralSettingsScreenContent(
            uiState = GeneralSettingsUiState(cropAspect = CropAspect.SQUARE, themeMode = ThemeMode.DARK),
            onShowCropActivityChange = {},
            onCropAspectChange = {},
            onThemeModeChange = {},
            onItemClickActionChange = {},
        )
    }
}
