/*
 * Presents the product from a barcode lookup in a modal bottom sheet and lets the user apply it.
 * Optional parts show only when they have content: brand and description when non-empty, an image
 * strip when there are image URLs, and a price line when at least one price is set. The sheet
 * never closes itself; dismissing and applying are both left to the caller through onDismiss and
 * onApply.
 */
package com.ixvebex.collections.ui.item.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import com.ixvebex.collections.R
import com.ixvebex.collections.core.components.AppModalBottomSheet
import com.ixvebex.collections.core.data.model.barcodelookup.BarcodeLookupProduct

/**
 * The product found by an online barcode lookup: title, brand, description, its images and price
 * range, with a button that applies it to the item form (progress shown while [isApplying]).
 */
@Composable
fun BarcodeLookupResultBottomSheet(
    product: BarcodeLookupProduct,
    onDismiss: () -> Unit,
    onApply: () -> Unit,
    isApplying: Boolean,
) {
    AppModalBottomSheet(onDismissRequest = onDismiss) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Text(text = product.title, style = MaterialTheme.typography.titleLarge)
            // An empty brand or description takes no space at all, rather than leaving a blank
            // line in the spaced column.
            if (product.brand.isNotEmpty()) {
                Text(
                    text = product.brand,
                    style = MaterialTheme.typography.titleSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            if (product.description.isNotEmpty()) {
                // Long descriptions are cut off after six lines.
                Text(text = product.description, style = MaterialTheme.typography.bodyMedium, maxLines = 6)
            }
            if (product.images.isNotEmpty()) {
                LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Coil loads each URL into a 100dp tile with a rounded surface-variant
                    // background. That background is what shows while the image is loading or when
                    // nothing can be drawn.
                    items(product.images) { url ->
                        AsyncImage(
                            model = url,
                            contentDescription = null,
                            modifier = Modifier
                                .size(100.dp)
                                .background(MaterialTheme.colorScheme.surfaceVariant, MaterialTheme.shapes.small)
                                .clip(MaterialTheme.shapes.small)
                        )
                    }
                }
            }
            // One price, or a "low – high" range when they differ.
            val prices = listOfNotNull(product.lowestPrice, product.highestPrice).distinct()
            // listOfNotNull drops a missing price and distinct merges equal ones. Lowest "5" with
            // highest "9" shows "5 – 9", both "5" shows "5", and only highest "9" shows "9".
            if (prices.isNotEmpty()) {
                Text(
                    text = prices.joinToString(" – "),
                    style = MaterialTheme.typography.bodyLarge
                )
            }
            // While applying, the button is disabled and a small spinner replaces its label, so a
            // second tap cannot start another apply.
            Button(
                onClick = onApply,
                enabled = !isApplying,
                modifier = Modifier.fillMaxWidth()
            ) {
                if (isApplying) CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
                else Text(text = stringResource(R.string.action_ok))
            }
        }
    }
}
