package com.ixvebex.collections.ui.items.group

/**
 * UI state for grouping items.
 *
 * @property isLoading Whether fields are being loaded
 * @property groupableFields List of fields that can be used for grouping
 * @property currentGroupFieldId Currently selected group field ID
 * @property error Error message if loading failed
 */
data class GroupItemsUiState(
    val isLoading: Boolean = false,
    val groupableFields: List<GroupableFieldInfo> = emptyList(),
    val currentGroupFieldId: String? = null,
    val error: String? = null
)
