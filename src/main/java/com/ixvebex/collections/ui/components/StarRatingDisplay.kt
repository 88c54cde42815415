/*
 * Draws a read-only row of star icons for a rating. Each star is either fully filled or outlined,
 * so fractional ratings round down on screen. A preview shows it inside the app theme.
 */
package com.ixvebex.collections.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Star
import androidx.compose.material.icons.rounded.StarBorder
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.ixvebex.collections.core.theme.AppTheme

/**
 * [max] star glyphs showing [rating] via filled-or-outline icons. The stars have a fixed gap
 * between them so the row hugs its content. While [rating] is `null` every star renders as the
 * outlined variant.
 */
@Composable
fun StarRatingDisplay(
  rating: Double?,
  max: Int = 5,
  size: Dp = 16.dp,
  filledColor: Color = MaterialTheme.colorScheme.primary,
  emptyColor: Color = MaterialTheme.colorScheme.onSurfaceVariant,
  modifier: Modifier = Modifier,
) {
  val value = rating ?: 0.0
  Row(
    modifier = modifier,
    horizontalArrangement = Arrangement.spacedBy(2.dp),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    // A max of zero or less draws no stars, and a rating above max fills them all.
    repeat(max) { index ->
      val filled = value >= index + 1
      Icon(
        imageVector = if (filled) Icons.Rounded.Star else Icons.Rounded.StarBorder,
        contentDescription = null,
        modifier = Modifier.size(size),
        tint = if (filled) filledColor else emptyColor,
      )
    }
  }
}

@Preview
@Composable
private fun StarRatingDisplayPreview() {
  // With the default max of 5, this fills three stars and outlines two.
  AppTheme { StarRatingDisplay(rating = 3.0) }
}
