package com.ixvebex.collections.ui.items

/**
 * Group-by configuration for the item list.
 */
data class GroupConfig(
    val fieldId: String? = null,
    val fieldLabel: String? = null,
)
