/*
 * Renders the items screen's content area in one of three layouts chosen by uiState.viewType,
 * cross-fading between them when the type changes. The grid layout takes displayItems as they are,
 * while the list and table layouts first group them into folder sections, or into one "root"
 * section when folders are hidden. The grid state, both table list states and the horizontal table
 * scroll come from the caller, so they outlive a layout switch. The list and table column state is
 * created inside the animated content instead. Every click, long press and folder callback is
 * passed straight through to the child layout.
 */
package com.ixvebex.collections.ui.items

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixvebex.collections.core.data.model.ItemsViewType

/**
 * Item callbacks receive the item's lineNumber as its identifier. Folder clicks receive two
 * strings, which are forwarded unchanged.
 */
@Composable
private fun ItemsListGridContent(
    uiState: ItemsState,
    gridState: LazyGridState,
    scrollBehavior: TopAppBarScrollBehavior,
    onItemClick: (String) -> Unit,
    onItemLongPress: (String) -> Unit,
    getImageUrl: (String) -> String?,
    onToggleSectionExpanded: (String) -> Unit,
    onFolderClick: (String, String) -> Unit,
    onFolderLongClick: (String) -> Unit,
    canEditItems: Boolean,
    canDeleteItems: Boolean,
    shouldShowFolders: Boolean,
    mainTableListState: LazyListState,
    frozenTableListState: LazyListState,
    tableHorizontalScrollState: ScrollState
) {
    // Each target view type gets its own content slot, so states remembered inside the lambda
    // belong to that slot and are not carried over to the next layout.
    AnimatedContent(
        targetState = uiState.viewType,
        transitionSpec = {
            fadeIn() togetherWith fadeOut()
        },
        label = "viewTypeTransition"
    ) { type ->
        val collectionLazyColumnState = rememberLazyListState()

        // The when covers all three ItemsViewType values handled here, so any new view type needs
        // a branch added.
        when (type) {
            ItemsViewType.GRID -> {
                // lineNumber serves as the lazy key, so it must be unique among displayItems or
                // the grid will reject duplicate keys. The two extra click arguments are ignored.
                StaggeredGrid(
                    modifier = Modifier.padding(4.dp),
                    state = gridState,
                    scrollBehavior = scrollBehavior,
                    items = uiState.displayItems,
                    key = { it.lineNumber },
                    onItemClick = { item, _, _ -> onItemClick(item.lineNumber) },
                    onItemLongPress = { item, _, _ -> onItemLongPress(item.lineNumber) },
                    getImageUrl = getImageUrl,
                    isEditable = canEditItems,
                    isDeletable = canDeleteItems,
                    shouldShowFolders = shouldShowFolders,
                    onFolderClick = onFolderClick,
                    onFolderLongClick = onFolderLongClick,
                )
            }

            ItemsViewType.LIST -> {
                // Items are grouped by the collection's folder display name, or by the raw folder
                // string when collection, folder or the lookup yields null. Items whose folders
                // share a display name end up in one section. toSortedMap orders sections by
                // natural String order, so folders "b" and "a" appear as "a" then "b", and
                // uppercase names sort before lowercase ones. The remember keys make the grouping
                // run again whenever the items, the collection or the folder flag change.
                val groupedItems = remember(uiState.displayItems, uiState.collection, shouldShowFolders) {
                    if (shouldShowFolders) {
                        uiState.displayItems.groupBy { item ->
                            uiState.collection?.folder?.getDisplayName(item.folder) ?: item.folder
                        }.toSortedMap()
                    } else {
                        // With folders hidden, everything sits under a single "root" key, so the
                        // list shows one flat section.
                        mapOf("root" to uiState.displayItems)
                    }
                }

                // Checkbox overlays show during any edit mode and also in select mode.
                val isVisibleOverlay = uiState.editMode != EditMode.NONE || uiState.isSelectMode
                SimpleFoldingList(
                    selectedFolders = uiState.selectedFolders,
                    groupedItems = groupedItems,
                    showFolders = shouldShowFolders,
                    onToggleSectionExpanded = onToggleSectionExpanded,
                    isVisibleCheckboxOverlay = isVisibleOverlay,
                    onItemClick = onItemClick,
                    onFolderClick = onFolderClick,
                    onItemLongPress = onItemLongPress,
                    onFolderLongPress = onFolderLongClick,
                    getImageUrl = getImageUrl,
                    state = collectionLazyColumnState,
                    scrollBehavior = scrollBehavior,
                    canEditItems = canEditItems,
                    canDeleteItems = canDeleteItems
                )
            }

            ItemsViewType.TABLE -> {
                // This is the same grouping as the list branch, so a change to one should be made
                // to the other as well.
                val groupedItems = remember(uiState.displayItems, uiState.collection, shouldShowFolders) {
                    if (shouldShowFolders) {
                        uiState.displayItems.groupBy { item ->
                            uiState.collection?.folder?.getDisplayName(item.folder) ?: item.folder
                        }.toSortedMap()
                    } else {
                        mapOf("root" to uiState.displayItems)
                    }
                }

                // TableView builds its columns from the collection's fields, and the null check
                // lets those fields be read through a smart cast.
                if (uiState.collection != null) {
                    // The checkbox column here depends only on editMode. Select mode alone does
                    // not show it, unlike the list overlay.
                    TableView(
                        collectionLazyColumnState = collectionLazyColumnState,
                        selectedItems = uiState.selectedItems,
                        selectedFolders = uiState.selectedFolders,
                        showFolders = shouldShowFolders,
                        onToggleSectionExpanded = onToggleSectionExpanded,
                        onItemLongPress = onItemLongPress,
                        onItemClick = onItemClick,
                        groupedItems = groupedItems,
                        onFolderClick = onFolderClick,
                        onFolderLongPress = onFolderLongClick,
                        onItemSelectToggle = { _, _ -> },
                        canDeleteItems = canDeleteItems,
                        canEditItems = canEditItems,
                        scrollBehavior = scrollBehavior,
                        modifier = Modifier.fillMaxSize(),
                        visibleCheckboxColumn = uiState.editMode != EditMode.NONE,
                        fields = uiState.collection.fields,
                        mainTableListState = mainTableListState,
                        frozenTableListState = frozenTableListState,
                        tableHorizontalScrollState = tableHorizontalScrollState
                    )
                } else {
                    // Without a collection there are no fields to build columns from, so the table
                    // branch shows the folding list instead, with the same overlay rule.
                    val isVisibleOverlay = uiState.editMode != EditMode.NONE || uiState.isSelectMode
                    SimpleFoldingList(
                        selectedFolders = uiState.selectedFolders,
                        groupedItems = groupedItems,
                        showFolders = shouldShowFolders,
                        onToggleSectionExpanded = onToggleSectionExpanded,
                        isVisibleCheckboxOverlay = isVisibleOverlay,
                        onItemClick = onItemClick,
                        onFolderClick = onFolderClick,
                        onItemLongPress = onItemLongPress,
                        onFolderLongPress = onFolderLongClick,
                        getImageUrl = getImageUrl,
                        state = collectionLazyColumnState,
                        scrollBehavior = scrollBehavior,
                        canEditItems = canEditItems,
                        canDeleteItems = canDeleteItems
                    )
                }
            }
        }
    }
}
