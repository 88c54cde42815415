/*
 * Computes table column widths in dp, one per visible field, by measuring text. The composable
 * gathers a text measurer, the current density and the theme typography, then passes a leading
 * sample of items to the plain calculation. For each field, that calculation takes the wider of
 * the semibold header and the widest non-empty cell value, adds padding and clamps the result to
 * the min/max bounds.
 */
package com.ixvebex.collections.ui.items.components.table

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.Density

import com.ixvebex.collections.core.data.model.ItemWithFieldValues
import com.ixvebex.collections.ui.items.VisibleFieldInfo

/**
 * Calculates column widths for the visible fields, measuring the first 50 items.
 */
@Composable
fun rememberColumnWidths(
    items: List<ItemWithFieldValues>,
    visibleFields: List<VisibleFieldInfo>
): Map<String, Int> {
    val textMeasurer = rememberTextMeasurer()
    // Density converts measured pixel widths into dp.
    val density = LocalDensity.current

    val headerStyle = MaterialTheme.typography.titleSmall
    val cellStyle = MaterialTheme.typography.bodyMedium
    val minWidth = TableDefaults.MIN_COLUMN_WIDTH // Minimum column width in dp
    val maxWidth = TableDefaults.MAX_COLUMN_WIDTH // Maximum column width in dp

    return calculateColumnWidths(
        items = items.take(TableDefaults.SAMPLE_SIZE), // Measure first 50 items
        visibleFields = visibleFields,
        textMeasurer = textMeasurer,
        density = density,
        headerStyle = headerStyle,
        cellStyle = cellStyle,
        minWidth = minWidth,
        maxWidth = maxWidth
    )
}

/**
 * Calculates column widths based on text content.
 */
fun calculateColumnWidths(
    items: List<ItemWithFieldValues>,
    visibleFields: List<VisibleFieldInfo>,
    textMeasurer: TextMeasurer,
    density: Density,
    headerStyle: TextStyle,
    cellStyle: TextStyle,
    minWidth: Int,
    maxWidth: Int
): Map<String, Int> {
    // Results are keyed by field id, so a repeated id keeps the width from its last occurrence.
    val widths = mutableMapOf<String, Int>()

    visibleFields.forEach { field ->
        // Measure header text
        val headerWidth = measureTextWidth(
            field.label,
            textMeasurer,
            headerStyle.copy(fontWeight = FontWeight.SemiBold),
            density
        )

        // Measure all cell values for this column
        var maxCellWidth = 0
        items.forEach { item ->
            val fieldValue = item.fieldValues.find { it.fieldId == field.fieldId }
            // Items lacking this field, and values whose display string is null or empty, are
            // skipped, so a column with no values is sized by its header alone.
            fieldValue?.let { fv ->
                val displayValue = fv.fieldType.getDisplayValue(fv) ?: ""
                if (displayValue.isNotEmpty()) {
                    val cellWidth = measureTextWidth(displayValue, textMeasurer, cellStyle, density)
                    maxCellWidth = maxOf(maxCellWidth, cellWidth)
                }
            }
        }

        // Calculate column width (max of header and cells, plus padding)
        val calculatedWidth = maxOf(headerWidth, maxCellWidth) + 32 // Add padding
        // Example: a header of 60 and a widest cell of 140 give 172, which is then clamped;
        // coerceIn throws if minWidth exceeds maxWidth.
        widths[field.fieldId] = calculatedWidth.coerceIn(minWidth, maxWidth)
    }

    return widths
}

/**
 * Measures the width of text using TextMeasurer.
 */
private fun measureTextWidth(
    text: String,
    textMeasurer: TextMeasurer,
    style: TextStyle,
    density: Density
): Int {
    val textLayoutResult = textMeasurer.measure(
        text = AnnotatedString(text),
        style = style
    )
    // Layout width is in pixels; toDp divides by density and toInt truncates, so 315 px at density
    // 2.625 gives 120.
    return with(density) { textLayoutResult.size.width.toDp().value.toInt() }
}
