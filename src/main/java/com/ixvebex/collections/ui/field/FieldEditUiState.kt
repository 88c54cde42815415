/*
 * Immutable snapshot of the field editor screen; every property has a default, so
 * FieldEditUiState() starts as an empty, non-required text field in NEW mode with nothing loading
 * or pending.
 */
package com.ixvebex.collections.ui.field

import com.ixvebex.collections.core.data.model.field.Dropdown
import com.ixvebex.collections.core.data.model.field.types.FieldAttributes
import com.ixvebex.collections.core.data.model.field.types.FieldType
import com.ixvebex.collections.core.data.model.field.types.FieldTypeText
import com.ixvebex.collections.core.restrictions.RestrictionType

/**
 * The pending option id and label start null and are separate from showDeleteOptionDialog, so
 * copy-based updates must set all three together.
 */
data class FieldEditUiState(
    val fieldLabel: String = "",
    val fieldType: FieldType = FieldTypeText,
    val fieldAttributes: FieldAttributes = FieldTypeText.Attr(),
    val isRequired: Boolean = false,
    val mode: FieldEditMode = FieldEditMode.NEW,
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
    val showDiscardDialog: Boolean = false,
    val dropdowns: List<Dropdown> = emptyList(),
    val showDeleteOptionDialog: Boolean = false,
    val pendingDeleteOptionId: String? = null,
    val pendingDeleteOptionLabel: String? = null,
    val restrictionType: RestrictionType? = null
)
