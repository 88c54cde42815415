package com.ixvebex.collections.core.data.statemanager

/**
 * Represents a change in grouping selection.
 */
data class GroupingChange(
    val collectionId: String,
    val fieldId: String?
)
