/*
 * Provides reusable composable lambdas for the search bar's icons and placeholder, plus preview
 * content that renders AppSearchBar with fixed or editable queries. Each lambda is created once as
 * a property of the object, so callers can pass the same instance as slot content. String
 * resources and theme colors are read when the lambda composes, so locale and color scheme changes
 * apply on recomposition. Each surface variant passes its preview lambda as Surface content, so
 * the bar draws on a themed background.
 */
package com.ixvebex.collections.core.components

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Clear
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Tune
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp

import com.ixvebex.collections.R

object ComposableSingletonsSearchBarKt {
    /**
     * Only this icon sets an explicit 28 dp size; the others keep Icon's default size.
     */
    internal val closeIcon: @Composable (() -> Unit) = @Composable {
        Icon(
            imageVector = Icons.Rounded.Close,
            contentDescription = stringResource(R.string.cancel),
            modifier = Modifier.size(28.dp),
            tint = MaterialTheme.colorScheme.onSurface
        )
    }

    /**
     * Shares the onSurfaceVariant tint with the filter icon, which is softer than the close icon's
     * onSurface.
     */
    internal val clearIcon: @Composable (() -> Unit) = @Composable {
        Icon(
            imageVector = Icons.Rounded.Clear,
            contentDescription = stringResource(R.string.clear),
            tint = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }

    internal val filterIcon: @Composable (() -> Unit) = @Composable {
        Icon(
            imageVector = Icons.Rounded.Tune,
            contentDescription = stringResource(R.string.label_filter),
            tint = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }

    /**
     * The barcode glyph comes from a drawable vector resource rather than the Icons set, and its
     * primary tint makes it stand out from the variant-tinted icons.
     */
    internal val scanBarcodeIcon: @Composable (() -> Unit) = @Composable {
        Icon(
            imageVector = ImageVector.vectorResource(R.drawable.outline_barcode_scanner_24),
            contentDescription = stringResource(R.string.scan_barcode),
            tint = MaterialTheme.colorScheme.primary
        )
    }

    internal val searchPlaceholder: @Composable (() -> Unit) = @Composable {
        Text(
            text = stringResource(R.string.search_hint),
            style = MaterialTheme.typography.bodyLarge
        )
    }

    // Preview content: empty query
    internal val emptyQueryPreview: @Composable (() -> Unit) = @Composable {
        // The query is a constant and all five callbacks do nothing, so nothing here updates the
        // text.
        AppSearchBar(
            "",
            {},
            {},
            {},
            {},
            {}
        )
    }

    internal val emptyQueryPreviewSurface: @Composable (() -> Unit) = @Composable {
        Surface(content = emptyQueryPreview)
    }

    // Preview content: filled query
    internal val filledQueryPreview: @Composable (() -> Unit) = @Composable {
        // Shows a non-empty constant query; as in the empty preview, every callback ignores its
        // input.
        AppSearchBar(
            "Wine collection",
            {},
            {},
            {},
            {},
            {}
        )
    }

    internal val filledQueryPreviewSurface: @Composable (() -> Unit) = @Composable {
        Surface(content = filledQueryPreview)
    }

    // Preview content: editable query that can be cleared
    internal val clearableQueryPreview: @Composable (() -> Unit) = @Composable {
        // remember keeps the query across recompositions; without it, each recomposition would
        // reset the query to the sample text.
        var query by remember { mutableStateOf("Sample search") }
        // The second callback stores each new string in query and the fifth sets it to empty, so
        // only these two change what is passed back in; for example, clearing turns "Sample
        // search" into "" on the next recomposition.
        AppSearchBar(
            query,
            { query = it },
            {},
            {},
            { query = "" },
            {}
        )
    }

    /**
     * Gives the editable preview the same themed background as the other surface variants.
     */
    internal val clearableQueryPreviewSurface: @Composable (() -> Unit) = @Composable {
        Surface(content = clearableQueryPreview)
    }
}
