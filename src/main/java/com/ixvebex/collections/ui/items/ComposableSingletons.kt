/*
 * Holds reusable composable lambdas for the items screen: two preview screens plus small text and
 * icon contents for slots. Each preview builds a Scaffold from other lambdas in this object. It
 * passes no-op callbacks and fixed sample data to ItemsNormalTopBar, AddItemFab,
 * ItemsEmptyContent, ItemsListGridContent and ItemsSummaryBar. The other values each wrap one Icon
 * or Text whose label is read through stringResource when it composes, so it follows the current
 * configuration. The lambdas share no state; each is built once when the object initializes and
 * reused by every caller.
 */
package com.ixvebex.collections.ui.items

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.Checklist
import androidx.compose.material.icons.rounded.DeleteOutline
import androidx.compose.material.icons.rounded.DisplaySettings
import androidx.compose.material.icons.rounded.DriveFileMove
import androidx.compose.material.icons.rounded.EditAttributes
import androidx.compose.material.icons.rounded.FileDownload
import androidx.compose.material.icons.rounded.FileUpload
import androidx.compose.material.icons.rounded.MoreVert
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material.icons.rounded.Sort
import androidx.compose.material.icons.rounded.UnfoldMore
import androidx.compose.material.icons.rounded.Warning
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.ixvebex.collections.R
import com.ixvebex.collections.core.data.model.FilterState
import com.ixvebex.collections.core.data.model.Item
import com.ixvebex.collections.core.data.model.ItemWithFieldValues
import com.ixvebex.collections.core.data.model.ItemsViewType
import com.ixvebex.collections.core.data.repositories.GridConfig
import com.ixvebex.collections.ui.items.components.ItemsSummaryBar

/**
 * The opt-in is required because the previews call TopAppBarDefaults.pinnedScrollBehavior, which
 * Material3 marks as experimental. Properties initialize in declaration order, but the previews
 * only read the later slot lambdas inside their bodies. That read happens when they compose, after
 * the whole object exists. If such a reference were moved into an eager initializer, it would read
 * a property that has not been set yet.
 */
@OptIn(ExperimentalMaterial3Api::class)
object ComposableSingletons {

    // Preview of an empty collection
    internal val emptyCollectionPreview: @Composable () -> Unit = {
        Scaffold(
            topBar = emptyCollectionPreviewTopBar,
            floatingActionButton = emptyCollectionPreviewFab,
            content = emptyCollectionPreviewContent
        )
    }

    /**
     * Each callback is wrapped in remember so the same no-op instance survives recomposition. With
     * showOverflowMenu fixed at false, the overflow menu stays closed. Its change handler drops
     * the requested value and forwards false to a no-op, so tapping does nothing.
     * pinnedScrollBehavior is itself composable and keeps its own remembered state for this bar.
     */
    internal val emptyCollectionPreviewTopBar: @Composable () -> Unit = {
        val onBackClick = remember { { } }
        val onDisplayClick = remember { { } }
        val onLowStockClick = remember { { } }
        val onOverflowMenuChange = remember { { _: Boolean -> } }
        val onGroupClick = remember { { } }
        val onSearchClick = remember { { } }
        val onSortClick = remember { { } }
        val onFieldsClick = remember { { } }
        ItemsNormalTopBar(
            title = "Empty Collection",
            onBackClick = onBackClick,
            onSearchClick = onSearchClick,
            onSortClick = onSortClick,
            showOverflowMenu = false,
            onOverflowMenuChange = { _ -> onOverflowMenuChange(false) },
            canManageFields = true,
            canCreateItems = true,
            hasMinQuantityField = false,
            onFieldsClick = onFieldsClick,
            onDisplayClick = onDisplayClick,
            onGroupClick = onGroupClick,
            onLowStockClick = onLowStockClick,
            scrollBehavior = TopAppBarDefaults.pinnedScrollBehavior()
        )
    }

    /**
     * The click handler is a remembered empty lambda, so the button renders but taps have no
     * effect.
     */
    internal val emptyCollectionPreviewFab: @Composable () -> Unit = {
        AddItemFab(
            onClick = remember {
                {}
            }
        )
    }

    /**
     * Scaffold hands its inner PaddingValues to this lambda. Applying them through padding keeps
     * the content from being drawn under the top bar or the FAB area.
     */
    internal val emptyCollectionPreviewContent: @Composable (PaddingValues) -> Unit = {
        Column(modifier = Modifier.Companion.padding(it)) {
            // An empty query and a default FilterState describe a collection with no active search
            // or filter. weight(1f), resolved in the Column's scope, gives this content all the
            // height the Column has left.
            ItemsEmptyContent(
                searchQuery = "",
                filterState = FilterState(),
                modifier = Modifier.Companion.weight(1f)
            )
        }
    }

    /**
     * Matches emptyCollectionPreviewTopBar except for the title. Here the scroll behavior is
     * created first and held in a local before being passed on.
     */
    internal val twoItemsPreviewTopBar: @Composable () -> Unit = {
        val behavior = TopAppBarDefaults.pinnedScrollBehavior()
        val onBackClick = remember { { } }
        val onDisplayClick = remember { { } }
        val onLowStockClick = remember { { } }
        val onOverflowMenuChange = remember { { _: Boolean -> } }
        val onGroupClick = remember { { } }
        val onSearchClick = remember { { } }
        val onSortClick = remember { { } }
        val onFieldsClick = remember { { } }
        ItemsNormalTopBar(
            title = "Preview Collection",
            onBackClick = onBackClick,
            onSearchClick = onSearchClick,
            onSortClick = onSortClick,
            showOverflowMenu = false,
            onOverflowMenuChange = { _ -> onOverflowMenuChange(false) },
            canManageFields = true,
            canCreateItems = true,
            hasMinQuantityField = false,
            onFieldsClick = onFieldsClick,
            onDisplayClick = onDisplayClick,
            onGroupClick = onGroupClick,
            onLowStockClick = onLowStockClick,
            scrollBehavior = behavior
        )
    }

    /**
     * Same no-op FAB as emptyCollectionPreviewFab, kept as its own instance for the two-item
     * preview.
     */
    internal val twoItemsPreviewFab: @Composable () -> Unit = {
        AddItemFab(
            onClick = remember {
                {}
            }
        )
    }

    // Preview with two sample items
    internal val twoItemsPreview: @Composable () -> Unit = {
        val sampleItemsWithFieldValues = listOf(
            ItemWithFieldValues(
                item = Item(
                    "1", "collection1", "Sample Item 1", null, "123456789", 5.0, "pcs", null, 29.99,
                    null, null, "2025-01-01T00:00:00Z", "2025-01-01T00:00:00Z", null
                ),
                fieldValues = emptyList()
            ),
            ItemWithFieldValues(
                item = Item(
                    "2", "collection1", "Sample Item 2", null, null, 3.0, "pcs", null, 19.99,
                    null, null, "2025-01-01T00:00:00Z", "2025-01-01T00:00:00Z", null
                ),
                fieldValues = emptyList()
            )
        )
        val sampleItems = sampleItemsWithFieldValues.map {
            // The plain item list is derived from the paired list, so items and
            // itemsWithFieldValues in the state always hold the same two entries in the same
            // order. The SummaryState below is built with 2L, the same number as the sample
            // entries.
            it.item
        }
        val sampleState = ItemsState(
            isLoading = false,
            items = sampleItems,
            itemsWithFieldValues = sampleItemsWithFieldValues,
            isSearchVisible = false,
            searchQuery = "",
            viewType = ItemsViewType.LIST,
            aspectMode = "SQUARE",
            gridViewConfig = GridConfig(),
            selectedItemIds = emptySet(),
            isSelectionMode = false,
            summaryState = SummaryState(2L, false, emptyList())
        )
        Scaffold(
            topBar = twoItemsPreviewTopBar,
            bottomBar = {
                ItemsSummaryBar(sampleState.summaryState, false)
            },
            floatingActionButton = twoItemsPreviewFab,
            content = {
                Column(modifier = Modifier.Companion.padding(it)) {
                    // Both states are constructed directly rather than obtained through a remember
                    // helper, so the grid starts at the first item.
                    val lazyGridState = LazyGridState()
                    // This scroll behavior is a separate instance from the one in
                    // twoItemsPreviewTopBar. Scrolling the content is therefore not linked to the
                    // top bar in this preview.
                    val behavior = TopAppBarDefaults.pinnedScrollBehavior()

                    // Arguments are positional and must follow the parameter order of
                    // ItemsListGridContent. The six remembered lambdas are no-ops; the third
                    // returns an empty string for any input because its type needs a String
                    // result. The trailing list and scroll states all start at offset zero.
                    ItemsListGridContent(
                        sampleState,
                        lazyGridState,
                        behavior,
                        remember {
                            { _: String -> }
                        },
                        remember {
                            { _: String -> }
                        },
                        remember {
                            { _: String -> "" }
                        },
                        remember {
                            { _: String -> }
                        },
                        remember {
                            { _: String, _: String -> }
                        },
                        remember {
                            { _: String -> }
                        },
                        true,
                        true,
                        true,
                        LazyListState(),
                        LazyListState(),
                        ScrollState(0)
                    )
                }
            }
        )
    }

    /**
     * The RowScope receiver matches the content slot of Material3 buttons, so the lambda can be
     * passed straight in as a button's label.
     */
    internal val okButtonText: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.action_ok))
    }

    /**
     * The title uses onSurface with headlineSmall. The text in inactiveItemsInfoMessage uses the
     * quieter onSurfaceVariant with bodyMedium, so the title stands out above the message.
     */
    internal val inactiveItemsInfoTitle: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.inactive_items_info_title),
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.headlineSmall
        )
    }

    /**
     * Reads its text from string resources at composition time, shown beneath
     * inactiveItemsInfoTitle.
     */
    internal val inactiveItemsInfoMessage: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.inactive_items_info_message),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium
        )
    }

    /**
     * A non-null contentDescription lets accessibility services announce this icon with the
     * select-all label.
     */
    internal val selectAllButtonIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Rounded.Checklist,
            contentDescription = stringResource(R.string.action_select_all)
        )
    }

    /**
     * Same icon and description as moreIcon, kept as a separate instance for its own
     * slot.
     */
    internal val moreButtonIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Rounded.MoreVert,
            contentDescription = stringResource(R.string.more)
        )
    }

    /**
     * A null contentDescription marks the icon as decorative, so screen readers skip it; any
     * spoken label has to come from neighbouring text.
     */
    internal val displaySettingsIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Rounded.DisplaySettings,
            contentDescription = null
        )
    }

    /**
     * Plain Text with default style, so it takes color and typography from the enclosing slot,
     * such as a menu item.
     */
    internal val manageFieldsText: @Composable () -> Unit = {
        Text(text = stringResource(R.string.menu_manage_fields))
    }

    /**
     * Decorative like displaySettingsIcon: no description is announced.
     */
    internal val editAttributesIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Rounded.EditAttributes,
            contentDescription = null
        )
    }

    internal val displayMenuText: @Composable () -> Unit = {
        Text(text = stringResource(R.string.display))
    }

    internal val importFromExcelText: @Composable () -> Unit = {
        Text(text = stringResource(R.string.import_from_excel))
    }

    /**
     * Decorative icon with a null description; accessibility services ignore it.
     */
    internal val fileDownloadIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Rounded.FileDownload,
            contentDescription = null
        )
    }

    internal val exportToExcelText: @Composable () -> Unit = {
        Text(text = stringResource(R.string.export_to_excel))
    }

    internal val groupByText: @Composable () -> Unit = {
        Text(text = stringResource(R.string.menu_group_by))
    }

    /**
     * Decorative icon with a null description; accessibility services ignore it.
     */
    internal val fileUploadIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Rounded.FileUpload,
            contentDescription = null
        )
    }

    internal val markAsActiveText: @Composable () -> Unit = {
        Text(text = stringResource(R.string.mark_as_active))
    }

    internal val duplicateText: @Composable () -> Unit = {
        Text(text = stringResource(R.string.action_duplicate))
    }

    /**
     * Announced with the move label, so it can stand alone as an icon-only button.
     */
    internal val moveButtonIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Rounded.DriveFileMove,
            contentDescription = stringResource(R.string.move)
        )
    }

    /**
     * Decorative; the null description keeps it out of accessibility announcements.
     */
    internal val unfoldMoreIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Rounded.UnfoldMore,
            contentDescription = null
        )
    }

    /**
     * Announced with the delete action label, so it works as an icon-only button.
     */
    internal val deleteButtonIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Rounded.DeleteOutline,
            contentDescription = stringResource(R.string.action_delete)
        )
    }

    /**
     * Uses the search hint string as its spoken label.
     */
    internal val searchIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Rounded.Search,
            contentDescription = stringResource(R.string.search_hint)
        )
    }

    /**
     * Announced with the more label; moreButtonIcon draws the same icon with the same description.
     */
    internal val moreIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Rounded.MoreVert,
            contentDescription = stringResource(R.string.more)
        )
    }

    internal val markAsInactiveText: @Composable () -> Unit = {
        Text(text = stringResource(R.string.mark_as_inactive))
    }

    /**
     * Its spoken label is the sort configuration title string.
     */
    internal val sortIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Rounded.Sort,
            contentDescription = stringResource(R.string.sort_configuration_title)
        )
    }

    internal val addIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Rounded.Add,
            contentDescription = stringResource(R.string.add)
        )
    }

    /**
     * Decorative; no description is given, so it is not announced.
     */
    internal val warningIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Rounded.Warning,
            contentDescription = null
        )
    }

    /**
     * Unlike the other icons, this one loads a drawable through painterResource instead of an
     * Icons vector. The resource must exist in R.drawable or the lookup fails.
     */
    internal val scanBarcodeIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(id = R.drawable.outline_barcode_24),
            contentDescription = stringResource(R.string.scan_barcode)
        )
    }

    /**
     * Default-styled Text, like the other menu labels, so the enclosing slot sets its look.
     */
    internal val lowStockText: @Composable () -> Unit = {
        Text(text = stringResource(R.string.menu_low_stock))
    }
}
