package com.ixvebex.collections.ui.field.dropdown

/**
 * State of the dropdown option editor. The defaults describe a new, blank option with no colour;
 * [isLabelValid] turns false when the label is edited to blank.
 */
data class FieldOptionEditUiState(
    val label: String = "",
    val color: String? = null,
    val isDefault: Boolean = false,
    val isLoading: Boolean = false,
    val error: String? = null,
    val isLabelValid: Boolean = true,
    val isEditMode: Boolean = false,
    val showDiscardDialog: Boolean = false,
    val showPreview: Boolean = true,
)
