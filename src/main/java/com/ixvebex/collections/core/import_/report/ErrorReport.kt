/*
 * Import errors for one collection, with generation timestamp and count.
 */
package com.ixvebex.collections.core.import_.report

data class ErrorReport(
    val collectionName: String,
    val generatedAt: String,
    val totalErrors: Int,
    val errors: List<ErrorEntry>
)
