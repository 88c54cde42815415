/*
 * Holds item details state: the item, its field values and media, a loading flag, an error message
 * and the unsupported-field dialog state; defaults give an empty, not-loading state.
 */
package com.ixvebex.collections.ui.itemdetails

import com.ixvebex.collections.core.components.UnsupportedFieldDialogState
import com.ixvebex.collections.core.data.model.Item
import com.ixvebex.collections.core.data.model.ItemMedia
import com.ixvebex.collections.core.data.model.field.FieldValue

data class ItemDetailsUiState(
    val item: Item? = null,
    val fieldValues: List<FieldValue> = emptyList(),
    val itemMedia: List<ItemMedia> = emptyList(),
    val isLoading: Boolean = false,
    val error: String? = null,
    val unsupportedFieldDialogState: UnsupportedFieldDialogState = UnsupportedFieldDialogState()
)
