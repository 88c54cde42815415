package com.ixvebex.collections.ui.items.group

/**
 * Information about a groupable field with its current selection state.
 *
 * @property fieldId The unique identifier of the field
 * @property fieldLabel The display label of the field
 * @property isSelected True if this field is currently selected for grouping
 */
data class GroupableFieldInfo(
    val fieldId: String,
    val fieldLabel: String,
    val isSelected: Boolean
)
