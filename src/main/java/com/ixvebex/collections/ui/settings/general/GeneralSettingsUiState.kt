/*
 * Holds the general settings values the screen shows, with a default for each field so callers set
 * only what differs.
 */
package com.ixvebex.collections.ui.settings.general

import com.ixvebex.collections.core.common.ItemClickAction
import com.ixvebex.collections.core.common.ThemeMode
import com.ixvebex.collections.core.data.model.settings.CropAspect

/**
 * A state built with only cropAspect and themeMode, as systemThemeLambda does, keeps
 * showCropActivity true and itemClickAction VIEW_DETAILS.
 */
data class GeneralSettingsUiState(
    val showCropActivity: Boolean = true,
    val cropAspect: CropAspect = CropAspect.FREE,
    val themeMode: ThemeMode = ThemeMode.SYSTEM,
    val itemClickAction: ItemClickAction = ItemClickAction.VIEW_DETAILS,
)
