/*
 * Draws a table of items whose first visible column stays pinned on the left while the other
 * columns scroll sideways. A main LazyColumn holds a sticky header and one row per item. A
 * separate overlay, drawn on top, repeats the first column and has its own list state. Two effects
 * copy each list's vertical position to the other, so both stay in step. The header and every data
 * row share one horizontal ScrollState, so all columns scroll sideways together.
 */
package com.ixvebex.collections.ui.items.components.table

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.res.stringResource

import com.ixvebex.collections.R
import com.ixvebex.collections.core.components.EmptyState
import com.ixvebex.collections.core.data.model.ItemWithFieldValues
import com.ixvebex.collections.ui.items.VisibleFieldInfo

@Composable
fun ItemsTableView(
    items: List<ItemWithFieldValues>,
    visibleFields: List<VisibleFieldInfo>,
    onItemClick: (String) -> Unit,
    onItemLongClick: (String) -> Unit,
    selectedItemIds: Set<String>,
    modifier: Modifier = Modifier,
    getImageUrl: (String) -> String = { "" },
    mainListState: LazyListState = rememberLazyListState(),
    frozenListState: LazyListState = rememberLazyListState(),
    horizontalScrollState: ScrollState = rememberScrollState()
) {
    // With no visible fields nothing is drawn at all, not even the empty-state message.
    if (visibleFields.isEmpty()) return

    if (items.isEmpty()) {
        // An empty list shows the message and returns, so no column widths are computed and no
        // scroll-sync effects are started.
        com.ixvebex.collections.core.components.EmptyState(
            message = stringResource(R.string.empty_list),
            modifier = modifier.fillMaxSize()
        )
        return
    }

    // ── Column widths per field ──────────────────────────────────────────────
    val columnWidths = rememberColumnWidths(items, visibleFields)

    val windowInfo = LocalWindowInfo.current
    val density = LocalDensity.current
    // Container width is in pixels, so it is turned into dp before taking 35 percent; for example
    // 1080 px at density 3 gives 360 dp, then 126 dp, and toInt drops any fraction.
    val maxFrozenWidth = with(density) { windowInfo.containerSize.width.toDp() * 0.35f }.value.toInt()

    // Get the specific field ID of the very first visible column
    val firstFieldId = visibleFields.firstOrNull()?.fieldId

    // Fall back to 180 when the first column has no measured width
    val fullWidth = firstFieldId?.let { columnWidths[it] } ?: 180

    // Squeeze it if it is too big for screen
    val firstColWidth = fullWidth.coerceAtMost(maxFrozenWidth)

    // ── Scroll sync ──────────────────────────────────────────────────────────
    LaunchedEffect(mainListState) {
        // Every change of the main list's index or offset is copied to the frozen list. The copy
        // is skipped while the frozen list is itself scrolling, so the two lists don't fight over
        // the position. It is also skipped when the positions already match, so the echo from the
        // other effect ends there.
        snapshotFlow { mainListState.firstVisibleItemIndex to mainListState.firstVisibleItemScrollOffset }
            .collect { (index, offset) ->
                if (!frozenListState.isScrollInProgress &&
                    (frozenListState.firstVisibleItemIndex != index || frozenListState.firstVisibleItemScrollOffset != offset)
                ) {
                    frozenListState.scrollToItem(index, offset)
                }
            }
    }
    // This effect mirrors the one above in the other direction, so the user can scroll either
    // list.
    LaunchedEffect(frozenListState) {
        snapshotFlow { frozenListState.firstVisibleItemIndex to frozenListState.firstVisibleItemScrollOffset }
            .collect { (index, offset) ->
                if (!mainListState.isScrollInProgress &&
                    (mainListState.firstVisibleItemIndex != index || mainListState.firstVisibleItemScrollOffset != offset)
                ) {
                    mainListState.scrollToItem(index, offset)
                }
            }
    }

    // Both children are anchored at the top start, so the overlay covers the first column of the
    // main table.
    Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        LazyColumn(modifier = Modifier.fillMaxSize(), state = mainListState) {
            // The header is given the same scroll state and clamped first-column width as the
            // rows, so its cells line up with theirs.
            stickyHeader {
                TableHeaderRow(
                    visibleFields = visibleFields,
                    columnWidths = columnWidths,
                    firstColW = firstColWidth,
                    scrollState = horizontalScrollState
                )
            }

            // Item ids act as keys, so they must be unique within the list, which LazyColumn
            // requires.
            items(
                count = items.size,
                key = { items[it].item.id },
                contentType = { null }
            ) { index ->
                val itemData = items[index]
                // A row is selected when its id is in selectedItemIds, and clicks report the item
                // id, not the index.
                TableDataRow(
                    itemWithValues = itemData,
                    visibleFields = visibleFields,
                    columnWidths = columnWidths,
                    frozenColumnWidth = firstColWidth,
                    scrollState = horizontalScrollState,
                    onRowClick = { onItemClick(itemData.item.id) },
                    onRowLongClick = { onItemLongClick(itemData.item.id) },
                    isSelected = itemData.item.id in selectedItemIds,
                    imagePath = itemData.item.imagePath,
                    getImageUrl = getImageUrl
                )
            }
        }

        // Declared after the LazyColumn, so it is drawn above it. Its scrolling is driven only by
        // frozenListState and the sync effects.
        FrozenColumnOverlay(
            items = items,
            frozenColumnWidth = firstColWidth,
            listState = frozenListState,
            onItemClick = onItemClick,
            onItemLongClick = onItemLongClick,
            selectedItemIds = selectedItemIds,
            visibleFields = visibleFields,
            modifier = Modifier.align(Alignment.TopStart),
            getImageUrl = getImageUrl
        )
    }
}
