/*
 * Preview lambda that renders the scanner screen content with three sample formats and a no-op
 * toggle callback.
 */
package com.ixvebex.collections.ui.settings.scanner

import androidx.compose.runtime.Composable

internal val scannerPreferenceScreenContentSample: @Composable () -> Unit = {
    ScannerPreferenceScreenContent(
        listOf("QR_CODE", "EAN_13", "CODE_128"),
        { _ -> }
    )
}
