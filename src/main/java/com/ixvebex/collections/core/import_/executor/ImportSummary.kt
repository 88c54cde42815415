/*
 * Counters for one import run, plus its duration in milliseconds.
 */
package com.ixvebex.collections.core.import_.executor

data class ImportSummary(
    val totalRows: Int,
    val successCount: Int,
    val invalidCount: Int,
    val errorCount: Int,
    val createdCount: Int,
    val durationMs: Long,
)
