/*
 * Renders a full-width bottom bar that shows how many items match the current filter, followed by
 * one sum per field from SummaryState. While loading, the bar keeps its place on screen: the
 * divider and count label turn transparent, a single space keeps the label's line height, and the
 * field sums are not drawn. The bar pads itself above the navigation bar and the on-screen
 * keyboard, and its content scrolls sideways when the sums are wider than the screen.
 */
package com.ixvebex.collections.ui.items.components

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.union
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.ixvebex.collections.R
import com.ixvebex.collections.core.theme.AppTheme
import com.ixvebex.collections.ui.items.FieldSummary
import com.ixvebex.collections.ui.items.SummaryState

@Composable
fun ItemsSummaryBar(
    summaryState: SummaryState,
    isLoading: Boolean,
    modifier: Modifier = Modifier,
) {
    // The label is built only when not loading; pluralStringResource picks the plural form from
    // total.toInt() and also passes total as the format argument, so 47 selects the plural form
    // and reads as a count of 47 items.
    val totalLabel = if (!isLoading) {
        val total = summaryState.filteredCount
        pluralStringResource(R.plurals.summary_total_items, total.toInt(), total)
    } else {
        ""
    }
    // Remembered across recompositions, so the sideways scroll position survives updates to the
    // summary.
    val scrollState = rememberScrollState()

    // Content is kept in place while loading but made fully transparent
    val alpha = if (isLoading) 0f else 1f
    // union takes the larger inset on each side, so the bar sits above the keyboard when it is
    // open and above the navigation bar otherwise.
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .windowInsetsPadding(WindowInsets.navigationBars.union(WindowInsets.ime)),
        color = MaterialTheme.colorScheme.surface,
    ) {
        Column {
            // The divider's 0.2 opacity is multiplied by alpha: 0.2 when loaded, 0 (invisible)
            // while loading.
            HorizontalDivider(
                modifier = Modifier.fillMaxWidth(),
                thickness = 1.dp,
                color = MaterialTheme.colorScheme.outline.copy(alpha = 0.2f * alpha),
            )
            Row(
                modifier = Modifier
                    .horizontalScroll(scrollState)
                    .padding(horizontal = 16.dp, vertical = 12.dp),
            ) {
                // While loading, totalLabel is empty, and ifEmpty swaps in a space so the Text
                // still takes one line of height and the bar does not collapse.
                Text(
                    text = totalLabel.ifEmpty { " " },
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = alpha),
                    style = MaterialTheme.typography.bodyMedium,
                )
                // Unlike the label, the sums are removed rather than made transparent while
                // loading; each appears after a separator as label: sum, with sum already
                // formatted text.
                if (!isLoading) {
                    summaryState.fieldSummaries.forEach { summary ->
                        Text(
                            text = "  |  ${summary.label}: ${summary.sum}",
                            color = MaterialTheme.colorScheme.onSurface,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Shows the loaded state with 47 matching items and two field sums.
 */
@Preview(showBackground = true)
@Composable
private fun ItemsSummaryBarFilteredPreview() {
    AppTheme {
        ItemsSummaryBar(
            summaryState = SummaryState(
                filteredCount = 47,
                fieldSummaries = listOf(
                    FieldSummary(
                        fieldId = "purchase_price",
                        label = "Purchase Price",
                        sum = "$1,234.50",
                    ),
                    FieldSummary(fieldId = "year", label = "Year", sum = "0"),
                ),
            ),
            isLoading = false,
        )
    }
}
