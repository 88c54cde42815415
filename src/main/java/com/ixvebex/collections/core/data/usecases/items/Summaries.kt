/*
 * Groups an item count with a list of per-field summaries.
 */
package com.ixvebex.collections.core.data.usecases.items

import com.ixvebex.collections.ui.items.FieldSummary

data class Summaries(
    val itemCount: Long,
    val fieldSummaries: List<FieldSummary>
)
