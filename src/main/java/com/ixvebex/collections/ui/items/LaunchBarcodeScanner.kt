/*
 * Loads the barcode formats from the view model, then starts the scanner activity for those
 * formats through the given result launcher.
 */
package com.ixvebex.collections.ui.items

import android.content.Context
import android.content.Intent

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult

import com.ixvebex.collections.ui.barcode.BarcodeScannerActivity

internal suspend fun launchBarcodeScanner(
  viewModel: ItemsViewModel,
  context: Context,
  barcodeScannerLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
) {
  // This call suspends, so the scanner is launched only after the formats have been loaded.
  val barcodeFormats = viewModel.getBarcodeFormats()
  val scannerIntent = BarcodeScannerActivity.createIntent(context, barcodeFormats)
  barcodeScannerLauncher.launch(scannerIntent)
}
