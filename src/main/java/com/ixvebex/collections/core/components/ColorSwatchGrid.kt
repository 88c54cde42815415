/*
 * Draws FieldOptionColors plus one extra "more" swatch in a wrapping row, and compares everything
 * as "#RRGGBB" strings. selectedColor may be in any form parseColor reads. It is normalised with
 * toHex so it matches the preset strings. A value that matches no preset moves onto the "more"
 * swatch. The private Swatch draws each circle and decides which icon, if any, sits on it.
 */
package com.ixvebex.collections.core.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.MoreHoriz
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ixvebex.collections.R
import com.ixvebex.collections.core.common.ext.getContrastingTextColor
import com.ixvebex.collections.core.common.ext.parseColor
import com.ixvebex.collections.core.common.ext.toHex
import com.ixvebex.collections.core.theme.FieldOptionColors

/**
 * The preset colours as round swatches, then a "more" swatch that opens a full picker. A selected
 * colour that is not a preset is shown on the "more" swatch.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun ColorSwatchGrid(
    selectedColor: String?,
    onColorSelected: (String) -> Unit,
    onMoreClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Converting the presets on each recomposition puts presets and selection in the same
    // uppercase "#RRGGBB" form.
    val presets = FieldOptionColors.map { it.toHex() }
    // This normalises case and drops alpha: "#80ff0000" and "#FF0000" both become "#FF0000". Null
    // or unreadable input gives null, and then no swatch is checked.
    val selected = parseColor(selectedColor)?.toHex()
    FlowRow(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // A preset is checked when its string equals selected. A tap reports that string, which is
        // also the icon's content description.
        presets.forEach { hex ->
            Swatch(parseColor(hex) ?: Color.Gray, hex == selected, hex) { onColorSelected(hex) }
        }
        // custom is non-null only for a readable selection that is not a preset.
        val custom = selected?.takeIf { it !in presets }
        // With a custom colour, the swatch takes that colour and shows a check. Otherwise it shows
        // surfaceVariant with the MoreHoriz icon. Either way a tap calls onMoreClick, not
        // onColorSelected.
        Swatch(
            color = parseColor(custom) ?: MaterialTheme.colorScheme.surfaceVariant,
            isSelected = custom != null,
            description = stringResource(R.string.more),
            onClick = onMoreClick,
            icon = if (custom == null) Icons.Rounded.MoreHoriz else null,
        )
    }
}

/**
 * Draws a 36 dp circle whose border widens from 1 dp to 3 dp when it is selected.
 */
@Composable
private fun Swatch(
    color: Color,
    isSelected: Boolean,
    description: String,
    icon: androidx.compose.ui.graphics.vector.ImageVector? = null,
    onClick: () -> Unit,
) {
    // clip comes before background and clickable, so both the fill and the touch ripple stay
    // inside the circle.
    Box(
        modifier = Modifier
            .size(36.dp)
            .clip(CircleShape)
            .background(color)
            .border(if (isSelected) 3.dp else 1.dp, MaterialTheme.colorScheme.outline, CircleShape)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // The check takes priority over the passed icon. With neither, the circle is blank and has
        // no content description.
        val image = if (isSelected) Icons.Rounded.Check else icon
        if (image != null) {
            // The tint follows the fill's luminance. For example, a white fill (luminance 1.0)
            // gets a black icon.
            Icon(image, contentDescription = description, tint = getContrastingTextColor(color))
        }
    }
}
