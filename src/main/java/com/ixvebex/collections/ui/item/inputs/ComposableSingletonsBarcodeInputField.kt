/*
 * Holds the fixed composable pieces the barcode input uses: a manual-entry label, a neutral
 * barcode icon, a scanner icon and a sample rendering of BarcodeInputField. Each value is a lambda
 * stored in an object. It is built once when the object loads, and every read returns that same
 * instance. String and drawable resources and theme colors are read only when a lambda runs, so
 * each lambda must be invoked inside composition.
 */
package com.ixvebex.collections.ui.item.inputs

import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource

import com.ixvebex.collections.R
import com.ixvebex.collections.core.data.model.field.Field
import com.ixvebex.collections.core.data.model.field.FieldSpecs
import com.ixvebex.collections.core.data.model.field.types.FieldTypeBarcode

/**
 * The scanner icon takes the theme's primary color and gets a spoken description from
 * R.string.scan_barcode. The plain barcode icon uses onSurfaceVariant. The sample lambda passes
 * the 13-character digit string "1234567890123" as the value, along with three empty callbacks, so
 * nothing it reports reaches any other code.
 */
internal object `ComposableSingletons$BarcodeInputFieldKt` {

    /*
     * Label for entering the barcode manually
     */
    internal val `lambda$_707660096`: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.barcode_enter_manually)
        )
    }

    /*
     * Barcode icon
     */
    internal val `lambda$1236311809`: @Composable () -> Unit = {
        Icon(
            imageVector = ImageVector.vectorResource(R.drawable.outline_barcode_24),
            contentDescription = "",
            tint = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }

    /*
     * Barcode scanner icon
     */
    internal val `lambda$1980805152`: @Composable () -> Unit = {
        Icon(
            imageVector = ImageVector.vectorResource(R.drawable.outline_barcode_scanner_24),
            contentDescription = stringResource(R.string.scan_barcode),
            tint = MaterialTheme.colorScheme.primary
        )
    }

    /*
     * BarcodeInputField with sample data
     */
    internal val `lambda$_1033918433`: @Composable () -> Unit = {
        val previewField = Field(
            "1",
            "col1",
            FieldSpecs(
                "Barcode",
                FieldTypeBarcode,
                FieldTypeBarcode.Attr(true),
                "barcode",
                true,
                0L
            ),
            "",
            ""
        )
        BarcodeInputField(
            previewField,
            "1234567890123",
            {
            },
            {
            },
            {
            }
        )
    }
}
