/*
 * Starts the barcode scanner activity through the given result launcher, limited to the formats
 * the view model reports. The scan result arrives later in the launcher's callback, not from this
 * function.
 */
package com.ixvebex.collections.ui.item

import android.content.Context
import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import com.ixvebex.collections.ui.barcode.BarcodeScannerActivity

internal suspend fun launchBarcodeScanner(
    viewModel: ItemViewModel,
    context: Context,
    launcher: ManagedActivityResultLauncher<Intent, ActivityResult>
) {
    val allowedFormats = viewModel.getBarcodeFormats()
    val scannerIntent =
        BarcodeScannerActivity.createIntent(
            context = context,
            allowedFormats = allowedFormats
        )
    launcher.launch(scannerIntent)
}
