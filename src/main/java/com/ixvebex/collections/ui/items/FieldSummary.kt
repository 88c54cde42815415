package com.ixvebex.collections.ui.items

/** Summary (sum) of a single field's values. */
data class FieldSummary(
    val fieldId: String,
    val label: String,
    val sum: String,
)
