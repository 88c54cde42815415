/*
 * Validated rows from one validateRows call, in the order of the input rows.
 */
package com.ixvebex.collections.core.import_.validation

data class ValidationResult(
    val rows: List<ValidatedRow>
)
