/*
 * Holds three composable lambdas, each drawing one rounded Material icon with a short content
 * description, for the crop screen's flip and rotate controls. Because each is a value rather than
 * a function, callers can pass it directly wherever a composable content slot is expected.
 */
package com.ixvebex.collections.ui.crop

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CropRotate
import androidx.compose.material.icons.rounded.SwapHoriz
import androidx.compose.material.icons.rounded.SwapVert
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * Icon content for the crop screen's flip and rotate buttons.
 */
@Suppress("unused")
internal val flipHorizontalIcon: @Composable () -> Unit = {
    Icon(Icons.Rounded.SwapHoriz, contentDescription = "Flip")
}

/**
 * Vertical counterpart of flipHorizontalIcon, drawn with the vertical swap glyph.
 */
@Suppress("unused")
internal val flipVerticalIcon: @Composable () -> Unit = {
    Icon(Icons.Rounded.SwapVert, contentDescription = "Flip")
}

@Suppress("unused")
internal val rotateIcon: @Composable () -> Unit = {
    Icon(Icons.Rounded.CropRotate, contentDescription = "Rotate")
}
