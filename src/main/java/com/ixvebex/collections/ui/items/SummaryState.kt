/*
 * Immutable summary values whose defaults mean a zero count, no filter and no field summaries.
 */
package com.ixvebex.collections.ui.items

data class SummaryState(
    val filteredCount: Long = 0L,
    val isFiltered: Boolean = false,
    val fieldSummaries: List<FieldSummary> = emptyList(),
)
