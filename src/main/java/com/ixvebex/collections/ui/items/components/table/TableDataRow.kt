/*
 * Draws one item as the horizontally scrolling part of a table row, with the background showing
 * whether the row is selected, inactive or neither. It forwards taps and long presses to the
 * caller's callbacks. Horizontal scrolling is driven by a ScrollState supplied by the caller, so
 * rows given the same state scroll together. Left padding equal to frozenColumnWidth reserves
 * space at the start of the scrolling content. Each remaining visible field is matched to the
 * item's value by fieldId and drawn by TableCell at its column width.
 */
package com.ixvebex.collections.ui.items.components.table

import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.ScrollState
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.ixvebex.collections.core.data.model.ItemWithFieldValues
import com.ixvebex.collections.ui.items.VisibleFieldInfo

@Composable
fun TableDataRow(
    itemWithValues: ItemWithFieldValues,
    visibleFields: List<VisibleFieldInfo>,
    columnWidths: Map<String, Int>,
    frozenColumnWidth: Int,
    scrollState: ScrollState,
    onRowClick: () -> Unit,
    onRowLongClick: () -> Unit,
    isSelected: Boolean,
    modifier: Modifier = Modifier,
    imagePath: String? = null,
    getImageUrl: (String) -> String = { "" }
) {
    // Inactive items get 60% opacity here, and the 0.6 background below stacks with it, so an
    // unselected inactive row's tint shows at about 36%.
    val alpha = if (itemWithValues.item.active) 1f else 0.6f

    Row(
        modifier = modifier
            .fillMaxWidth()
            .alpha(alpha)
            .background(
                when {
                    // Selection is checked first, so a selected inactive row gets the selected
                    // colour but keeps the 0.6 row alpha.
                    isSelected -> MaterialTheme.colorScheme.secondaryContainer
                    !itemWithValues.item.active -> MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.6f)
                    else -> Color.Transparent
                }
            )
            .combinedClickable(onLongClick = onRowLongClick, onClick = onRowClick)
            .horizontalScroll(scrollState)
            .padding(start = frozenColumnWidth.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The first visible field is shown in the frozen column, so it is skipped here
        val scrollableFields = visibleFields.drop(1)

        // A field with no stored value passes null to TableCell, and if several values share a
        // fieldId, find uses the first.
        scrollableFields.forEach { field ->
            val fieldValue = itemWithValues.fieldValues.find { it.fieldId == field.fieldId }
            val fieldType = field.fieldType
            // Fields absent from columnWidths fall back to a width of 100.
            val columnWidth = columnWidths[field.fieldId] ?: 100

            // Every cell in the row receives the same imagePath and getImageUrl.
            TableCell(
                fieldValue = fieldValue,
                fieldType = fieldType,
                width = columnWidth,
                imagePath = imagePath,
                getImageUrl = getImageUrl
            )
        }
    }
}
