package com.ixvebex.collections.core.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.ixvebex.collections.core.common.ext.getContrastingTextColor
import com.ixvebex.collections.core.common.ext.parseColor

/**
 * Renders text with a color-contrast background chip when [colorHex] is provided (valid).
 * Otherwise renders the fallback content (default: plain text with [MaterialTheme.colorScheme.onSurface]).
 *
 * @param colorHex hex color string. Null or invalid renders fallback.
 * @param displayValue the string to render inside the chip.
 * @param modifier applied to the root element.
 * @param style text style. Defaults to [MaterialTheme.typography.bodyLarge].
 * @param textAlign text alignment within the chip/fallback.
 * @param maxLines max lines.
 * @param cornerRadius corner radius for the chip background.
 * @param horizontalPadding horizontal padding inside the chip.
 * @param verticalPadding vertical padding inside the chip.
 * @param fallbackContent rendered instead of the chip when [colorHex] does not parse.
 */
@Composable
fun ColoredTextChip(
    colorHex: String?,
    displayValue: String,
    modifier: Modifier = Modifier,
    style: TextStyle = MaterialTheme.typography.bodyLarge,
    textAlign: TextAlign? = null,
    maxLines: Int = 1,
    cornerRadius: Dp = 4.dp,
    horizontalPadding: Dp = 8.dp,
    verticalPadding: Dp = 4.dp,
    fallbackContent: (@Composable () -> Unit)? = null,
) {
    // Null and invalid hex both give null here and take a fallback path.
    val color = parseColor(colorHex)
    if (color != null) {
        // Text color is chosen against the chip background rather than the theme.
        val textColor = getContrastingTextColor(color)
        // Clip, background and padding come after the caller's modifier, so any padding the caller
        // sets lies outside the colored area.
        Text(
            text = displayValue,
            modifier = modifier
                .clip(RoundedCornerShape(cornerRadius))
                .background(color)
                .padding(horizontal = horizontalPadding, vertical = verticalPadding),
            overflow = TextOverflow.Ellipsis,
            maxLines = maxLines,
            style = style,
            textAlign = textAlign,
            color = textColor,
        )
    } else if (fallbackContent != null) {
        // A custom fallback replaces the whole text and ignores modifier, style and the other text
        // parameters.
        fallbackContent()
    } else {
        // The default fallback keeps the caller's modifier and text settings but has no shape,
        // background or inner padding.
        Text(
            text = displayValue,
            modifier = modifier,
            overflow = TextOverflow.Ellipsis,
            maxLines = maxLines,
            style = style,
            textAlign = textAlign,
            color = MaterialTheme.colorScheme.onSurface,
        )
    }
}
