/*
 * Renders one entry of a lazy list as a thumbnail: the list index picks a URL from items, and
 * Coil's AsyncImage loads it into a fixed 100dp square.
 */
package com.ixvebex.collections.ui.item.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import coil3.compose.AsyncImage

/** Shows the image URL at the given index as a 100dp thumbnail. */
class BarcodeLookupResultItemContent(private val items: List<Any?>) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The entry must be a non-null String, since any other value makes this cast throw.
        val imgUrl = items[index] as String

        // The background is drawn with the small shape before clip, so the placeholder colour
        // shows with the same rounded outline that the loaded image is clipped to.
        AsyncImage(
            model = imgUrl,
            contentDescription = null,
            modifier = Modifier
                .size(100.dp)
                .background(MaterialTheme.colorScheme.surfaceVariant, MaterialTheme.shapes.small)
                .clip(MaterialTheme.shapes.small)
        )
    }
}
