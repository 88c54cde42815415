/*
 * Holds everything the items screen renders as one immutable value: loading, error and empty
 * flags, the item lists, search and filter input, view type and layout configs, selection, scan
 * mode, summary, grouping, folder navigation, the item click action and inactive-item visibility.
 * Nothing here ties related properties together, such as isSelectionMode with selectedItemIds or
 * isGrouped with groupedSections. Whoever builds a new state must keep those pairs consistent.
 */
package com.ixvebex.collections.ui.items

import com.ixvebex.collections.core.common.ItemClickAction
import com.ixvebex.collections.core.components.UnsupportedFieldDialogState
import com.ixvebex.collections.core.data.model.FilterState
import com.ixvebex.collections.core.data.model.Folder
import com.ixvebex.collections.core.data.model.Item
import com.ixvebex.collections.core.data.model.ItemWithFieldValues
import com.ixvebex.collections.core.data.model.ItemsViewType
import com.ixvebex.collections.core.data.model.field.Dropdown
import com.ixvebex.collections.core.data.model.field.Field
import com.ixvebex.collections.core.data.repositories.GridConfig
import com.ixvebex.collections.core.data.repositories.TableConfig
import com.ixvebex.collections.core.restrictions.RestrictionType

/**
 * Every property has a default, so ItemsState() gives a state that is not loading, has no error,
 * uses list view with aspect mode "SQUARE", sits at no folder, uses VIEW_DETAILS as the click
 * action and hides inactive items. As a data class, copy(searchQuery = "a") changes only that
 * property and keeps the rest. Equality compares all properties, so two states with the same
 * values are equal. A null fields value stays distinct from an empty list.
 */
data class ItemsState(
    val isLoading: Boolean = false,
    val items: List<Item> = emptyList(),
    val itemsWithFieldValues: List<ItemWithFieldValues> = emptyList(),
    val error: String? = null,
    val isEmpty: Boolean = false,
    val isSearchVisible: Boolean = false,
    val searchQuery: String = "",
    val filterState: FilterState = FilterState(),
    val fieldOptions: Map<String, List<Dropdown>> = emptyMap(),
    val viewType: ItemsViewType = ItemsViewType.LIST,
    val aspectMode: String = "SQUARE",
    val gridViewConfig: GridConfig = GridConfig(),
    val visibleFields: List<VisibleFieldInfo> = emptyList(),
    val selectedItemIds : Set<String> = emptySet(),
    val isSelectionMode: Boolean = false,
    val hasBarcodeField: Boolean = false,
    val hasQuantityField: Boolean = false,
    val hasMinQuantityField: Boolean = false,
    val isScanMode: Boolean = false,
    val scannedItemForQuantityUpdate: ItemWithFieldValues? = null,
    val fields: List<Field>? = null,
    val scannedItemInfo : ScannedItemInfo? = null,
    val showFieldLabels : Boolean = false,
    val summaryState: SummaryState = SummaryState(),
    val unsupportedFieldDialogState: UnsupportedFieldDialogState = UnsupportedFieldDialogState(),
    val groupConfig: GroupConfig = GroupConfig(),
    val groupedSections: List<GroupSection> = emptyList(),
    val isGrouped: Boolean = false,
    val tableConfig: TableConfig = TableConfig(),

    val currentFolderId: String? = null,
    val currentFolderName: String? = null,
    val breadcrumbPath: List<Folder> = emptyList(),
    val folders: List<Folder> = emptyList(),
    val selectedFolderIds: Set<String> = emptySet(),
    val contextMenuFolderId: String? = null,
    val itemFolderPaths: Map<String, String> = emptyMap(),
    val restrictionType: RestrictionType? = null,

    val itemClickAction: ItemClickAction = ItemClickAction.VIEW_DETAILS,

    val showInactive: Boolean = false,
    val showInactiveItemsInfoDialog: Boolean = false
)
