package com.ixvebex.collections.core.data.statemanager

import com.ixvebex.collections.ui.items.GroupSection

/**
 * Result of the grouping operation.
 */
data class GroupingResult(
    val isGrouped: Boolean,
    val sections: List<GroupSection>,
    val groupFieldLabel: String? = null
)
