package com.ixvebex.collections.ui.items

import com.ixvebex.collections.core.data.model.ItemWithFieldValues

/** A group of items with a label and expand/collapse state. */
data class GroupSection(
    val groupKey: String,
    val groupLabel: String,
    val items: List<ItemWithFieldValues>,
    val isExpanded: Boolean = true,
)
