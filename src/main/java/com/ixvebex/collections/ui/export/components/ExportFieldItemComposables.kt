/*
 * Draws the rounded drag-indicator icon with a localized accessibility label, tinted in the
 * theme's outline color.
 */
package com.ixvebex.collections.ui.export.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.DragIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.ixvebex.collections.R

@Composable
fun DragHandleIcon() {
    // No size modifier is set here, so the size comes from Icon's defaults and the surrounding
    // layout.
    Icon(
        imageVector = Icons.Rounded.DragIndicator,
        contentDescription = stringResource(R.string.drag_handle),
        tint = MaterialTheme.colorScheme.outline
    )
}
