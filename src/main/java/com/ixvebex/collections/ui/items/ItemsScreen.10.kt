package com.ixvebex.collections.ui.items

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.unit.dp
import com.ixvebex.collections.core.data.model.ItemWithFieldValues
import com.ixvebex.collections.core.data.repositories.ThumbAspectRatio
import com.ixvebex.collections.ui.items.components.FolderGridCard
import com.ixvebex.collections.ui.items.components.GroupHeader
import com.ixvebex.collections.ui.items.components.ItemGridCard

/**
 * Draws one item cell. Items with no imagePath get a null imageUrl, and getImageUrl is never
 * called for them.
 */
@Composable
private fun RenderItemGridCard(
    values: ItemWithFieldValues,
    state: ItemsState,
    showConfigLabels: Boolean,
    getImageUrl: (String) -> String,
    onItemClick: (String) -> Unit,
    onItemLongPress: (String) -> Unit,
) {
    ItemGridCard(
        item           = values.item,
        fieldValues    = values.fieldValues,
        // Unknown aspect modes fall back to a square thumbnail
        aspectRatio    = try
                        { ThumbAspectRatio.valueOf(state.aspectMode) }
                catch (e: Exception) { ThumbAspectRatio.SQUARE },
        showConfigLabels = showConfigLabels,
        showFieldLabels = state.showFieldLabels,
        imageUrl       = values.item.imagePath?.let { getImageUrl(it) },
        isSelected     = values.item.id in state.selectedItemIds,
        onClick        = { onItemClick(values.item.id) },
        onLongClick    = { onItemLongPress(values.item.id) },
    )
}


@Composable
private fun ItemsGridView(
    state: ItemsState,
    gridState: LazyGridState,
    scrollBehavior: TopAppBarScrollBehavior,
    showConfigLabels: Boolean,
    getImageUrl: (String) -> String,
    onItemClick: (String) -> Unit,
    onItemLongPress: (String) -> Unit,
    onToggleSectionExpanded: (String) -> Unit,
    showFolders: Boolean = false,
    onFolderClick: (folderId: String, folderName: String) -> Unit = { _, _ -> },
    onFolderLongClick: (folderId: String) -> Unit = {},
    canEditItems: Boolean = false,
    canDeleteItems: Boolean = false,
) {
    // GridCells.Fixed requires a positive count, so columns must be at least 1.
    val columns = state.gridViewConfig.columns
    val gridCells = GridCells.Fixed(columns)
    val gridModifier = Modifier
        .fillMaxSize()
        .nestedScroll(scrollBehavior.nestedScrollConnection)
    // Extra bottom space lets the last row scroll up past the bottom 88dp of the screen.
    val gridPadding = PaddingValues(bottom = 88.dp)
    // The same 1dp gap is used between rows and columns, for folders and items alike.
    val folderArrangement = Arrangement.spacedBy(1.dp)

    // Rebuilt whenever the state or any callback changes, so callers should pass stable lambdas; a
    // new lambda on every recomposition rebuilds the grid content each time.
    val gridContent: LazyGridScope.() -> Unit = remember(
        state, showFolders, onFolderClick, onFolderLongClick, canEditItems, canDeleteItems,
        showConfigLabels, getImageUrl, onItemClick, onItemLongPress, onToggleSectionExpanded
    ) {
        {
            if (showFolders) {
                val folderList = state.folders
                // Folders always come before any items and take one cell each. When showFolders is
                // false, state.folders is ignored.
                items(
                    count = folderList.size,
                    key = { folderList[it].id },
                    contentType = { "folder_grid_card" }
                ) { index ->
                    val folder = folderList[index]
                    FolderGridCard(
                        folder             = folder,
                        batchMode          = state.batchMode,
                        isSelected         = state.selectedFolderIds.contains(folder.id),
                        onClick            = { onFolderClick(folder.id, folder.name) },
                        onLongClick        = onFolderLongClick,
                        showConfigLabels   = state.showFieldLabels,
                    )
                }
            }

            if (state.isGrouped) {
                for (section in state.groupedSections) {
                    // Section headers span the full row
                    item(
                        key = "header_${section.groupKey}",
                        span = { GridItemSpan(maxLineSpan) },
                        contentType = "group_header"
                    ) {
                        GroupHeader(
                            groupLabel = section.groupLabel,
                            count = section.items.size,
                            isExpanded = section.isExpanded,
                            onToggle = { onToggleSectionExpanded(section.groupKey) }
                        )
                    }
                    // A collapsed section keeps its header and its full item count, but adds no
                    // cards.
                    if (section.isExpanded) {
                        val sectionItems = section.items
                        items(
                            count = sectionItems.size,
                            key = { sectionItems[it].item.id },
                            contentType = { "item_card" }
                        ) { index ->
                            RenderItemGridCard(
                                sectionItems[index], state, showConfigLabels,
                                getImageUrl, onItemClick, onItemLongPress
                            )
                        }
                    }
                }
            } else {
                // Without grouping, groupedSections is ignored and items appear in list order.
                val grouped = state.itemsWithFieldValues
                items(
                    count = grouped.size,
                    key = { grouped[it].item.id },
                    contentType = { "item_card" }
                ) { index ->
                    RenderItemGridCard(
                        grouped[index], state, showConfigLabels,
                        getImageUrl, onItemClick, onItemLongPress
                    )
                }
            }
        }
    }

    LazyVerticalGrid(
        columns = gridCells,
        modifier = gridModifier,
        state = gridState,
        contentPadding = gridPadding,
        verticalArrangement = folderArrangement,
        horizontalArrangement = folderArrangement,
        content = gridContent
    )
}
