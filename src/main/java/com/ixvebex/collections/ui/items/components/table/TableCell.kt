/*
 * Renders one cell of an item table for a single field value and picks its look from the field's
 * type. TableCell builds a fixed 40dp-high box at the given width and draws a bottom and a right
 * border line behind it. It takes the content alignment and padding from the type before branching
 * on that type. A null fieldValue leaves only the bordered empty box. Image cells differ from the
 * rest: their content comes from imagePath passed through getImageUrl rather than from the field
 * value, and they have no padding.
 */
package com.ixvebex.collections.ui.items.components.table

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import coil3.compose.AsyncImage

import com.ixvebex.collections.R
import com.ixvebex.collections.core.components.ColoredTextChip
import com.ixvebex.collections.core.data.model.field.FieldValue
import com.ixvebex.collections.core.data.model.field.types.FieldType
import com.ixvebex.collections.core.data.model.field.types.FieldTypeBarcode
import com.ixvebex.collections.core.data.model.field.types.FieldTypeBoolean
import com.ixvebex.collections.core.data.model.field.types.FieldTypeColor
import com.ixvebex.collections.core.data.model.field.types.FieldTypeCurrency
import com.ixvebex.collections.core.data.model.field.types.FieldTypeDropDown
import com.ixvebex.collections.core.data.model.field.types.FieldTypeHyperlink
import com.ixvebex.collections.core.data.model.field.types.FieldTypeImage
import com.ixvebex.collections.core.data.model.field.types.FieldTypeNumber
import com.ixvebex.collections.core.data.model.field.types.FieldTypeQuantity
import com.ixvebex.collections.core.data.model.field.types.FieldTypeRating
import com.ixvebex.collections.core.data.model.field.types.FieldTypeText
import com.ixvebex.collections.ui.components.StarRatingDisplay

/**
 * width is read as a dp count, so 120 gives a 120.dp wide cell. getImageUrl is called only for
 * image fields that have a non-null fieldValue and a non-null imagePath.
 */
@Composable
fun TableCell(
    fieldValue: FieldValue?,
    fieldType: FieldType,
    width: Int,
    modifier: Modifier = Modifier,
    imagePath: String? = null,
    getImageUrl: (String) -> String = { "" },
) {
    // Only the fallback else branch reads isNumber, where it switches on medium weight and end
    // text alignment.
    val isNumber = fieldType is FieldTypeNumber ||
        fieldType is FieldTypeCurrency ||
        fieldType is FieldTypeQuantity
    // The first matching branch wins. Currency cells hug the end edge, text and hyperlink cells
    // hug the start edge, and every other type, including number and quantity, is centered in the
    // box.
    val contentAlignment = when {
        fieldType is FieldTypeCurrency -> Alignment.CenterEnd
        fieldType is FieldTypeText || fieldType is FieldTypeHyperlink -> Alignment.CenterStart
        else -> Alignment.Center
    }

    val borderColor = MaterialTheme.colorScheme.outlineVariant
    // The lambda is keyed on borderColor, so the same instance is reused across recompositions and
    // rebuilt only when the theme's outline color changes.
    val drawBorder: DrawScope.() -> Unit = remember(borderColor) {
        {
            // Converts 1dp with the DrawScope's density each time the cell draws.
            val strokeWidth = 1.dp.toPx()
            // Draws the bottom edge across the full cell width.
            drawLine(
                color = borderColor,
                start = Offset(0f, size.height),
                end = Offset(size.width, size.height),
                strokeWidth = strokeWidth,
            )
            // Draws the right edge over the full height. No top or left edge is drawn, so each
            // cell draws only two sides of its frame.
            drawLine(
                color = borderColor,
                start = Offset(size.width, 0f),
                end = Offset(size.width, size.height),
                strokeWidth = strokeWidth,
            )
        }
    }

    // Images fill the full cell area with no padding so the picture spans edge to edge.
    val isImageField = fieldType is FieldTypeImage
    // A non-image cell 120dp wide leaves 96dp by 24dp for content inside the 40dp row, while an
    // image cell keeps the full 120dp by 40dp.
    val cellPaddingHorizontal = if (isImageField) 0.dp else 12.dp
    val cellPaddingVertical = if (isImageField) 0.dp else 8.dp

    // drawBehind comes before padding in the chain, so the border lines sit on the full box bounds
    // rather than on the padded inner area.
    Box(
        modifier = modifier
            .width(width.dp)
            .height(40.dp) // Fixed row height
            .drawBehind(drawBorder)
            .padding(horizontal = cellPaddingHorizontal, vertical = cellPaddingVertical),
        contentAlignment = contentAlignment,
    ) {
        // Leaves the content lambda early, so a missing value shows an empty bordered cell. The
        // branches below can then use fieldValue as non-null.
        if (fieldValue == null) return@Box

        when {
            // A null valueBool draws nothing. True shows a check icon in the primary color and
            // false shows a cancel icon in onSurfaceVariant.
            fieldType is FieldTypeBoolean -> {
                fieldValue.valueBool?.let { boolValue ->
                    Icon(
                        imageVector = if (boolValue) Icons.Filled.CheckCircle else Icons.Filled.Cancel,
                        contentDescription = null,
                        modifier = Modifier.size(20.dp),
                        tint = if (boolValue) {
                            MaterialTheme.colorScheme.primary
                        } else {
                            MaterialTheme.colorScheme.onSurfaceVariant
                        },
                    )
                }
            }

            // When getDisplayValue returns null, the cell stays empty whether or not the option
            // has a color.
            fieldType is FieldTypeDropDown -> {
                // Options with a color render as a chip; others as plain text.
                fieldValue.getDisplayValue()?.let { displayValue ->
                    val hasColor = fieldValue.optionColor != null
                    if (hasColor) {
                        // The option's color hex and label go to the chip, and the label is also
                        // passed as the chip's trailing Text content.
                        ColoredTextChip(
                            colorHex = fieldValue.optionColor,
                            displayValue = displayValue,
                            style = MaterialTheme.typography.bodyMedium,
                            maxLines = 1,
                        ) {
                            Text(
                                text = displayValue,
                                style = MaterialTheme.typography.bodyMedium,
                                color = MaterialTheme.colorScheme.onSurface,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                                softWrap = false,
                            )
                        }
                    } else {
                        Text(
                            text = displayValue,
                            style = MaterialTheme.typography.bodyMedium,
                            color = MaterialTheme.colorScheme.onSurface,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                            softWrap = false,
                        )
                    }
                }
            }

            // A color field always renders as a chip. valueText supplies the hex and the display
            // value supplies the label.
            fieldType is FieldTypeColor -> {
                fieldValue.getDisplayValue()?.let { displayValue ->
                    ColoredTextChip(
                        colorHex = fieldValue.valueText,
                        displayValue = displayValue,
                        style = MaterialTheme.typography.bodyMedium,
                        maxLines = 1,
                    ) {
                        Text(
                            text = displayValue,
                            style = MaterialTheme.typography.bodyMedium,
                            color = MaterialTheme.colorScheme.onSurface,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                            softWrap = false,
                        )
                    }
                }
            }

            // This branch has no null check of its own. valueNumber goes to StarRatingDisplay as
            // it is, with 16dp stars.
            fieldType is FieldTypeRating -> {
                StarRatingDisplay(
                    rating = fieldValue.valueNumber,
                    size = 16.dp,
                )
            }

            // Only imagePath is read here, not the value's fields. A null path leaves the cell
            // blank even though fieldValue is present.
            isImageField -> {
                // Image fills the whole cell; the parent TableCell has dropped its padding
                // for this case so we get a true full-bleed picture.
                imagePath?.let { path ->
                    AsyncImage(
                        model = getImageUrl(path),
                        contentDescription = stringResource(R.string.image),
                        // ContentScale.Fit so the whole image shows (letter-boxed) inside the cell.
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Fit,
                    )
                }
            }

            // Barcodes show their display text as a plain single line, without the numeric weight
            // or alignment used in the fallback.
            fieldType is FieldTypeBarcode -> {
                fieldValue.getDisplayValue()?.let { displayValue ->
                    Text(
                        text = displayValue,
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurface,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        softWrap = false,
                    )
                }
            }

            else -> {
                // This branch covers text, hyperlink, number, currency, quantity and any other
                // type. A currency value, for example, gets medium weight and end alignment inside
                // a box that is itself aligned CenterEnd, while long text is cut to one ellipsized
                // line.
                fieldValue.getDisplayValue()?.let { displayValue ->
                    Text(
                        text = displayValue,
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurface,
                        fontWeight = if (isNumber) FontWeight.Medium else null,
                        textAlign = if (isNumber) TextAlign.End else null,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        softWrap = false,
                    )
                }
            }
        }
    }
}
