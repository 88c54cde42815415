/*
 * Holds shared composable lambdas for the column-mapping step: two button labels written as
 * RowScope content, and a preview that renders ColumnMappingStep with fixed sample data. Each
 * lambda is created once and kept in a @JvmField, so callers reuse the same instance on every
 * composition.
 */
package com.ixvebex.collections.ui.import_.steps

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.ixvebex.collections.R
import com.ixvebex.collections.core.data.model.field.Field
import com.ixvebex.collections.core.import_.mapping.ColumnMapping
import com.ixvebex.collections.core.import_.mapping.MappingTarget
import com.ixvebex.collections.core.import_.model.SpreadsheetMetadata

internal object ColumnMappingStepComposableSingletons {
    @JvmField
    val startImportButtonText: @Composable (RowScope.() -> Unit) = @Composable {
        Text(
            text = stringResource(R.string.start_import),
        )
    }

    @JvmField
    val cancelButtonText: @Composable (RowScope.() -> Unit) = @Composable {
        Text(
            text = stringResource(R.string.cancel),
        )
    }

    @JvmField
    val columnMappingPreview: @Composable (() -> Unit) = @Composable {
        // The sample sheet "products.xlsx" has 150 rows and four headers, and each header appears
        // as a key in the mapping below.
        val metadata = SpreadsheetMetadata("products.xlsx", 150, listOf("Name", "Price", "Category", "SKU"))
        // "Category" maps to Unmapped, so the preview shows one column left unassigned next to
        // three columns mapped to fields.
        val mapping = ColumnMapping(
            mappings = mapOf(
                "Name" to MappingTarget.Field("1", "Product Name"),
                "Price" to MappingTarget.Field("2", "Price"),
                "Category" to MappingTarget.Unmapped,
                "SKU" to MappingTarget.Field("3", "Barcode"),
            ),
        )
        // The preview passes an empty field list and callbacks that ignore their arguments, so
        // interacting with it changes nothing.
        val fields = emptyList<Field>()
        ColumnMappingStep(
            metadata = metadata,
            columnMapping = mapping,
            availableFields = fields,
            onUpdateColumnMapping = { _, _ -> },
            onStartImport = {},
        )
    }
}
