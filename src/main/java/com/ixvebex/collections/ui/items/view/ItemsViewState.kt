/*
 * Holds the immutable state of the items view: loaded fields, the ids of the selected ones,
 * dropdown lists keyed by string, the view type and config, an error and the unsupported-field
 * dialog state.
 */
package com.ixvebex.collections.ui.items.view

import com.ixvebex.collections.core.components.UnsupportedFieldDialogState
import com.ixvebex.collections.core.data.model.ItemsViewType
import com.ixvebex.collections.core.data.model.field.Dropdown
import com.ixvebex.collections.core.data.model.field.Field
import com.ixvebex.collections.core.data.repositories.ViewConfig

/**
 * Every property has a default, so ItemsViewState() gives the empty, not-loading state.
 */
data class ItemsViewState(
    val isLoading: Boolean = false,
    val fields: List<Field> = emptyList(),
    val selectedFieldIds: Set<String> = emptySet(),
    val fieldOptions: Map<String, List<Dropdown>> = emptyMap(),
    val currentViewType: ItemsViewType = ItemsViewType.LIST,
    val viewConfig: ViewConfig = ViewConfig(),
    val error: String? = null,
    val unsupportedFieldDialogState: UnsupportedFieldDialogState = UnsupportedFieldDialogState()
)
