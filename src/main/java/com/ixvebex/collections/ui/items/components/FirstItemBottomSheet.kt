/*
 * Shows a modal bottom sheet with up to three full-width buttons. Each button logs an analytics
 * signal and then calls the matching caller callback. The public composable owns the sheet and its
 * dismissal. A private content composable holds the layout, so the preview can draw it without a
 * SheetState. No button hides the sheet itself, so closing it after a choice is left to the
 * callbacks.
 */
package com.ixvebex.collections.ui.items.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.ixvebex.collections.R
import com.ixvebex.collections.core.data.analytics.AppAnalytics
import com.ixvebex.collections.core.theme.AppTheme

/**
 * Bottom sheet offering the ways to add a first item: scanning a barcode (only when
 * the collection has a barcode field), entering it manually, or importing from Excel.
 */
@Composable
fun FirstItemBottomSheet(
    sheetState: SheetState,
    hasBarcodeField: Boolean,
    onDismiss: () -> Unit,
    onScanBarcode: () -> Unit,
    onEnterManually: () -> Unit,
    onImportFromExcel: () -> Unit,
) {
    // onDismissRequest fires on a swipe down or a scrim tap. The buttons below never call
    // onDismiss.
    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = sheetState) {
        FirstItemBottomSheetContent(
            hasBarcodeField = hasBarcodeField,
            onScanBarcode = onScanBarcode,
            onEnterManually = onEnterManually,
            onImportFromExcel = onImportFromExcel,
        )
    }
}

/**
 * Stateless layout with no SheetState parameter, so it can be rendered outside a ModalBottomSheet,
 * as the preview does.
 */
@Composable
private fun FirstItemBottomSheetContent(
    hasBarcodeField: Boolean,
    onScanBarcode: () -> Unit,
    onEnterManually: () -> Unit,
    onImportFromExcel: () -> Unit,
) {
    // The paddings chain: 24dp on both sides first, then 24dp on top and 32dp at the bottom inside
    // that.
    Column(
        modifier =
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 24.dp)
                .padding(top = 24.dp, bottom = 32.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The emoji is a literal rather than a string resource, so it is the same in every locale.
        Text(text = "📦", style = MaterialTheme.typography.displaySmall)
        Spacer(Modifier.height(16.dp))
        Text(
            text = stringResource(R.string.first_item_title),
            style = MaterialTheme.typography.headlineSmall,
            color = MaterialTheme.colorScheme.onSurface,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(32.dp))
        // Without a barcode field, both the scan button and its trailing spacer are left out, so
        // manual entry sits 32dp below the title.
        if (hasBarcodeField) {
            // The analytics signal is sent before the callback runs, so the event is logged even
            // if the callback navigates away.
            Button(
                onClick = {
                    AppAnalytics.signal("first_item_scan_barcode")
                    onScanBarcode()
                },
                modifier = Modifier.fillMaxWidth(),
            ) { Text(stringResource(R.string.scan_barcode)) }
            // This spacer sits inside the if, so no stray gap is left when the scan button is
            // absent.
            Spacer(Modifier.height(12.dp))
        }
        Button(
            onClick = {
                AppAnalytics.signal("first_item_add_manually")
                onEnterManually()
            },
            modifier = Modifier.fillMaxWidth(),
        ) { Text(stringResource(R.string.first_item_enter_manually)) }
        Spacer(Modifier.height(12.dp))
        Button(
            onClick = {
                AppAnalytics.signal("first_item_import_excel")
                onImportFromExcel()
            },
            modifier = Modifier.fillMaxWidth(),
        ) { Text(stringResource(R.string.import_from_excel)) }
    }
}

/**
 * The preview passes hasBarcodeField = true, so all three buttons are shown.
 */
@Preview(showBackground = true)
@Composable
private fun FirstItemBottomSheetPreview() {
    AppTheme {
        FirstItemBottomSheetContent(
            hasBarcodeField = true,
            onScanBarcode = {},
            onEnterManually = {},
            onImportFromExcel = {},
        )
    }
}
