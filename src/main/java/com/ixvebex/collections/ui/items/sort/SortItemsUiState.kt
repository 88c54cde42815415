/*
 * Immutable screen state that the ViewModel replaces with a copy on each change.
 */
package com.ixvebex.collections.ui.items.sort

import com.ixvebex.collections.core.data.model.SortField

data class SortItemsUiState(
    val isLoading: Boolean = false,
    val sortFields: List<SortField> = emptyList(),
    val error: String? = null,
    val hasUnsavedChanges: Boolean = false,
    val showDiscardDialog: Boolean = false
) {
    /**
     * True only when no fields are shown and loading has finished, so no empty view appears during
     * a load.
     */
    val isEmpty: Boolean
        get() = sortFields.isEmpty() && !isLoading
}
