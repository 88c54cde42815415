/*
 * One row after validation: the source row, typed values keyed by field id, the collected issues
 * and the derived status.
 */
package com.ixvebex.collections.core.import_.validation

import com.ixvebex.collections.core.data.model.field.TypedFieldValue
import com.ixvebex.collections.core.import_.model.SpreadsheetRow

data class ValidatedRow(
    val originalRow: SpreadsheetRow,
    val normalizedValues: Map<String, TypedFieldValue>,
    val issues: List<ValidationIssue>,
    val status: RowStatus
)
