/*
 * Draws a small pill, white text on translucent black, showing the page position through the
 * image_indicator_format string.
 */
package com.ixvebex.collections.core.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ixvebex.collections.R

/** "current / total" badge over an image pager; [currentPage] is zero-based. */
@Composable
fun ImageIndicator(currentPage: Int, totalPages: Int, modifier: Modifier = Modifier) {
    // currentPage is shown one higher, so the first of five pages passes 1 and 5. background comes
    // before padding, so the pill extends 10 dp sideways and 4 dp vertically past the text.
    Text(
        text = stringResource(R.string.image_indicator_format, currentPage + 1, totalPages),
        modifier = modifier
            .background(Color.Black.copy(alpha = 0.5f), RoundedCornerShape(12.dp))
            .padding(horizontal = 10.dp, vertical = 4.dp),
        color = Color.White,
        style = MaterialTheme.typography.labelMedium,
    )
}
