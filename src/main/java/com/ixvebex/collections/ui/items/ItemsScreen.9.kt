package com.ixvebex.collections.ui.items

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.unit.dp
import com.ixvebex.collections.core.data.model.ItemWithFieldValues
import com.ixvebex.collections.core.data.model.ItemsViewType
import com.ixvebex.collections.core.data.repositories.ThumbAspectRatio
import com.ixvebex.collections.ui.items.components.GroupHeader
import com.ixvebex.collections.ui.items.components.ItemCard
import com.ixvebex.collections.ui.items.components.table.ItemsTableView

// Content shown for each view type of the items list.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ItemsListGridContentLambda(
    state: ItemsState,
    scrollBehavior: TopAppBarScrollBehavior,
    gridState: LazyGridState,
    hasSubFolders: Boolean,
    onSubFolderClick: (String, String) -> Unit,
    isMusicDir: Boolean,
    isVideoDir: Boolean,
    onSubFolderActions: (String) -> Unit,
    getImageUrl: (String) -> String,
    onGroupToggle: (String) -> Unit,
    itemClick: (String) -> Unit,
    itemLongPress: (String) -> Unit,
    tableListState: LazyListState,
    tableHeaderState: LazyListState,
    tableHorizontalScrollState: ScrollState,
    viewType: ItemsViewType,
) {
    when (viewType) {
        ItemsViewType.LIST -> {
            // Single-column card list rendered with a one-column LazyVerticalGrid.
            val aspectRatio = try {
                // An unknown or stale aspectMode name makes valueOf throw, so any failure falls
                // back to SQUARE instead of crashing the list.
                ThumbAspectRatio.valueOf(state.aspectMode)
            } catch (e: Exception) {
                ThumbAspectRatio.SQUARE
            }
            LazyVerticalGrid(
                columns = GridCells.Fixed(1),
                modifier = Modifier
                    .fillMaxSize()
                    .nestedScroll(scrollBehavior.nestedScrollConnection),
                state = gridState,
                contentPadding = PaddingValues(top = 8.dp, bottom = 88.dp),
                verticalArrangement = Arrangement.spacedBy(1.dp),
            ) {
                // Folder cards and item cards share one grid, and Compose requires keys to be
                // unique across the whole grid, so folder ids and item ids must not collide.
                if (hasSubFolders) {
                    items(
                        state.folders,
                        key = { it.id },
                        contentType = { "folder_card" }
                    ) { folder ->
                        SubFolderCard(
                            folder,
                            state,
                            onSubFolderClick,
                            isMusicDir,
                            isVideoDir,
                            onSubFolderActions,
                            getImageUrl
                        )
                    }
                }
                if (state.isGrouped) {
                    for (section in state.groupedSections) {
                        // The "header_" prefix keeps header keys apart from item ids, unless an
                        // item id itself starts with that prefix.
                        item(key = "header_" + section.groupKey, contentType = "group_header") {
                            GroupHeader(
                                section.groupLabel,
                                section.items.size,
                                section.isExpanded,
                                { onGroupToggle(section.groupKey) }
                            )
                        }
                        // A collapsed section shows only its header, which still reports the full
                        // item count.
                        if (section.isExpanded) {
                            items(
                                section.items,
                                key = { it.item.id },
                                contentType = { "item_card" }
                            ) { itemWithFieldValues ->
                                RenderItemCard(
                                    itemWithFieldValues,
                                    state,
                                    aspectRatio,
                                    getImageUrl,
                                    itemClick,
                                    itemLongPress,
                                    showDivider = itemWithFieldValues != section.items.lastOrNull(),
                                )
                            }
                        }
                    }
                } else {
                    // Without grouping, the default showDivider of true applies, so every card,
                    // including the last, gets a divider.
                    items(
                        state.itemsWithFieldValues,
                        key = { it.item.id },
                        contentType = { "item_card" }
                    ) { itemWithFieldValues ->
                        RenderItemCard(
                            itemWithFieldValues,
                            state,
                            aspectRatio,
                            getImageUrl,
                            itemClick,
                            itemLongPress,
                        )
                    }
                }
            }
        }
        // GRID passes true and the sub-folder arguments; THUMBNAIL passes false and no sub-folder
        // arguments.
        ItemsViewType.GRID -> ItemsGridView(
            state, gridState,
            scrollBehavior,
            true, getImageUrl,
            itemClick,
            itemLongPress,
            onGroupToggle,
            hasSubFolders,
            onSubFolderClick,
            onSubFolderActions,
            isMusicDir,
            isVideoDir,
        )
        ItemsViewType.THUMBNAIL -> ItemsGridView(
            state, gridState,
            scrollBehavior,
            false, getImageUrl,
            itemClick,
            itemLongPress,
            onGroupToggle,
        )
        // The table takes the flat item list, so grouping and sub-folders play no part here. It
        // keeps its own row, header and horizontal scroll states.
        ItemsViewType.TABLE -> ItemsTableView(
            state.itemsWithFieldValues,
            state.visibleFields,
            itemClick,
            itemLongPress,
            state.selectedItemIds,
            Modifier.fillMaxSize(),
            getImageUrl,
            tableListState,
            tableHeaderState,
            tableHorizontalScrollState,
        )
    }
}

/**
 * Maps one item to an ItemCard. folderPath is null when itemFolderPaths has no entry for the item.
 */
@Composable
private fun RenderItemCard(
    itemWithFieldValues: ItemWithFieldValues,
    uiState: ItemsState,
    aspectRatio: ThumbAspectRatio,
    getImageUrl: (String) -> String,
    onItemClick: (String) -> Unit,
    onItemLongPress: (String) -> Unit,
    showDivider: Boolean = true,
) {
    ItemCard(
        item = itemWithFieldValues.item,
        fieldValues = itemWithFieldValues.fieldValues,
        imagePath = itemWithFieldValues.item.imagePath,
        getImageUrl = getImageUrl,
        isSelected = itemWithFieldValues.item.id in uiState.selectedItemIds,
        aspectRatio = aspectRatio,
        showFieldLabels = uiState.showFieldLabels,
        showDivider = showDivider,
        folderPath = uiState.itemFolderPaths[itemWithFieldValues.item.id],
        onClick = remember(onItemClick, itemWithFieldValues) { { onItemClick(itemWithFieldValues.item.id) } },
        onLongPress = remember(onItemLongPress, itemWithFieldValues) { { onItemLongPress(itemWithFieldValues.item.id) } },
    )
}
