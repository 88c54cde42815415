package com.ixvebex.collections.core.data.model.field

/** Selectable option of a dropdown field. */
data class Dropdown(
    /** Unique id of the option. */
    val id: String,
    /** Id of the field this option belongs to. */
    val fieldId: String,
    /** Display label shown to the user. */
    val label: String,
    /** Normalized form of `label`, used for matching. */
    val labelNorm: String,
    /** Optional badge color. */
    val color: String?,
    /** Display order in the dropdown picker. */
    val sortIndex: Int,
    /** Creation timestamp. */
    val createdAt: String,
    /** Id of the owning collection. */
    val collectionId: String,
    /** Marks the default option of the field. */
    val isDefault: Boolean = false
)
