/*
 * Shows a Material 3 modal bottom sheet with the app's shared styling: a large-shape outline, the
 * surfaceContainerLow container colour and onSurface content colour. The caller's content sits in
 * a box clipped to the same shape and filled with the same colour, followed by a spacer as tall as
 * the navigation bar. The two branches differ only in whether a caller-supplied sheet state is
 * passed on.
 */
package com.ixvebex.collections.core.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.windowInsetsBottomHeight
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.ModalBottomSheetDefaults
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip

/**
 * ModalBottomSheet and SheetState are experimental Material 3 APIs, so the opt-in is needed.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AppModalBottomSheet(
    onDismissRequest: () -> Unit,
    modifier: Modifier = Modifier,
    sheetState: SheetState? = null,
    content: @Composable () -> Unit
) {
    // Read once so the sheet container and the inner box share one colour and no seam shows
    // between them.
    val surfaceColor = MaterialTheme.colorScheme.surfaceContainerLow
    // The sheetState parameter of ModalBottomSheet is non-null, so a null cannot be forwarded and
    // the call is split in two.
    if (sheetState != null) {
        ModalBottomSheet(
            onDismissRequest = onDismissRequest,
            modifier = modifier,
            sheetState = sheetState,
            shape = MaterialTheme.shapes.large,
            containerColor = surfaceColor,
            contentColor = MaterialTheme.colorScheme.onSurface,
            properties = ModalBottomSheetDefaults.properties()
        ) {
            // Clipping keeps the content inside the sheet's rounded corners.
            Box(
                modifier = Modifier
                    .clip(MaterialTheme.shapes.large)
                    .background(surfaceColor)
            ) {
                content()
            }
            // This spacer is as tall as the navigation bar inset, so the content stays above the
            // system navigation bar; the height is zero when there is no such bar.
            Box(
                modifier = Modifier
                    .windowInsetsBottomHeight(WindowInsets.navigationBars)
            )
        }
    } else {
        // With sheetState omitted, ModalBottomSheet creates and remembers its own default state.
        ModalBottomSheet(
            onDismissRequest = onDismissRequest,
            modifier = modifier,
            shape = MaterialTheme.shapes.large,
            containerColor = surfaceColor,
            contentColor = MaterialTheme.colorScheme.onSurface,
            properties = ModalBottomSheetDefaults.properties()
        ) {
            Box(
                modifier = Modifier
                    .clip(MaterialTheme.shapes.large)
                    .background(surfaceColor)
            ) {
                content()
            }
            Box(
                modifier = Modifier
                    .windowInsetsBottomHeight(WindowInsets.navigationBars)
            )
        }
    }
}
