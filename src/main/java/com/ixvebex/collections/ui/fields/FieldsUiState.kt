/*
 * Snapshot of the fields screen state: loading and error status, the field list, quick-field specs
 * for the drawer, explanation visibility, and delete-dialog state naming the field to remove.
 */
package com.ixvebex.collections.ui.fields

import com.ixvebex.collections.core.data.model.field.Field
import com.ixvebex.collections.core.data.model.field.FieldSpecs

data class FieldsUiState(
    val isLoading: Boolean = false,
    val fields: List<Field> = emptyList(),
    val errorMessage: String? = null,
    val isDrawerOpen: Boolean = false,
    val quickFields: List<FieldSpecs> = emptyList(),
    val showDeleteDialog: Boolean = false,
    val fieldToDelete: String? = null,
    val showExplanation: Boolean = false,
)
