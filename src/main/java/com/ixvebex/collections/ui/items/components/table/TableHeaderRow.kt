package com.ixvebex.collections.ui.items.components.table

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.ixvebex.collections.ui.items.VisibleFieldInfo

/**
 * Sticky header of the table. Like TableDataRow it skips the first visible field (drawn by the
 * frozen column) and scrolls horizontally with the rows through the shared scrollState.
 */
@Composable
fun TableHeaderRow(
    visibleFields: List<VisibleFieldInfo>,
    columnWidths: Map<String, Int>,
    firstColW: Int,
    scrollState: ScrollState,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.surfaceVariant)
            .horizontalScroll(scrollState)
            .padding(start = firstColW.dp),
    ) {
        visibleFields.drop(1).forEach { field ->
            TableHeaderCell(columnName = field.label, columnWidth = columnWidths[field.fieldId] ?: 100)
        }
    }
}

/** One header cell: the column's field label. */
@Composable
fun TableHeaderCell(
    columnName: String,
    columnWidth: Int,
) {
    Text(
        text = columnName,
        style = MaterialTheme.typography.titleSmall,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
        modifier = Modifier.width(columnWidth.dp).padding(horizontal = 8.dp, vertical = 12.dp),
    )
}
