/*
 * A stateless search row. The query lives with the caller and every action is a callback, so the
 * bar only draws the query and reports clicks. The field takes the width that remains between the
 * close button and the two action buttons.
 */
package com.ixvebex.collections.core.components

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Clear
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Tune
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp
import com.ixvebex.collections.R

/**
 * Search row: close (leave search), the query field with a clear button, then filter and barcode
 * scan buttons.
 */
@Composable
fun AppSearchBar(
    query: String,
    onQueryChange: (String) -> Unit,
    onTuneClick: () -> Unit,
    onScanBarcodeClick: () -> Unit,
    onClearClick: () -> Unit,
    onBackClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(modifier = modifier.fillMaxWidth().padding(horizontal = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = onBackClick) {
            // The close icon uses the cancel string as its description and is drawn at 28 dp,
            // larger than Icon's default 24 dp.
            Icon(Icons.Rounded.Close, stringResource(R.string.cancel), Modifier.size(28.dp), MaterialTheme.colorScheme.onSurface)
        }
        // weight(1f) lets the field fill the width left after the three icon buttons. The
        // transparent container and indicator colours remove the field's fill and underline, so it
        // blends into whatever sits behind the row.
        TextField(
            value = query,
            onValueChange = onQueryChange,
            modifier = Modifier.weight(1f),
            singleLine = true,
            placeholder = { Text(stringResource(R.string.search_hint), style = MaterialTheme.typography.bodyLarge) },
            trailingIcon = if (query.isEmpty()) null else {
                {
                    // The clear button exists only while the query is non-empty. It calls
                    // onClearClick rather than onQueryChange(""), so the caller decides what
                    // clearing does.
                    IconButton(onClick = onClearClick) {
                        Icon(Icons.Rounded.Clear, stringResource(R.string.clear), tint = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                }
            },
            colors = TextFieldDefaults.colors(
                focusedContainerColor = Color.Transparent,
                unfocusedContainerColor = Color.Transparent,
                focusedIndicatorColor = Color.Transparent,
                unfocusedIndicatorColor = Color.Transparent,
            ),
        )
        IconButton(onClick = onTuneClick) {
            Icon(Icons.Rounded.Tune, stringResource(R.string.label_filter), tint = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        IconButton(onClick = onScanBarcodeClick) {
            // The scan icon is loaded from a drawable resource and tinted primary, unlike the
            // filter and clear icons, which use onSurfaceVariant.
            Icon(
                ImageVector.vectorResource(R.drawable.outline_barcode_scanner_24),
                stringResource(R.string.scan_barcode),
                tint = MaterialTheme.colorScheme.primary,
            )
        }
    }
}
