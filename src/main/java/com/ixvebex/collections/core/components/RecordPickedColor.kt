/*
 * Saves a picked color's hex to the recent colors, then reports the color.
 */
package com.ixvebex.collections.core.components

import androidx.compose.ui.graphics.Color
import com.ixvebex.collections.core.data.repositories.PreferencesManager

suspend fun recordPickedColor(
    preferencesManager: PreferencesManager,
    currentHex: String,
    onPick: (Color) -> Unit,
    pickedColor: Color,
) {
    // If saving throws, onPick is never called.
    preferencesManager.addRecentColor(currentHex)
    onPick(pickedColor)
}
