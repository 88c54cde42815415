/*
 * Holds top-level composable lambdas, each drawing one fixed text or icon for barcode scanning and
 * the camera-permission prompts. Keeping them as values lets callers pass the same lambda into a
 * slot instead of writing a new one at each call site.
 */
package com.ixvebex.collections.ui.barcode

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.ixvebex.collections.R

internal val scanBarcodeTitle: @Composable () -> Unit = {
    Text(text = stringResource(R.string.scan_barcode), color = Color.White)
}

/**
 * The content description comes from a string resource, so screen readers announce the localized
 * close label.
 */
internal val closeIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Rounded.Close,
        contentDescription = stringResource(R.string.close),
        tint = Color.White,
    )
}

internal val rationaleText: @Composable () -> Unit = {
    Text(text = stringResource(R.string.camera_permission_rationale))
}

/**
 * The RowScope receiver matches the content slot of Material3 buttons, so this lambda can be
 * passed straight in as a button's label.
 */
internal val rationaleOkButtonText: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(android.R.string.ok))
}

internal val rationaleCancelButtonText: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(android.R.string.cancel))
}

/**
 * Shows the same rationale string as rationaleText.
 */
internal val deniedRationaleText: @Composable () -> Unit = {
    Text(text = stringResource(R.string.camera_permission_rationale))
}

internal val settingsButtonText: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.settings))
}

/**
 * Uses the framework's cancel string, so its wording matches rationaleCancelButtonText.
 */
internal val deniedCancelButtonText: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(android.R.string.cancel))
}
