/*
 * A snapshot of import progress, with percentage and remaining time derived on each read.
 */
package com.ixvebex.collections.core.import_.executor

data class ImportProgress(
    val processedRows: Int,
    val totalRows: Int,
    val currentRow: Int,
    val elapsedMs: Long,
) {
    /**
     * A zero total gives 0 rather than dividing by zero; 25 of 200 rows gives 12.5.
     */
    val percentComplete: Float
        get() = if (totalRows > 0) {
            (processedRows.toFloat() / totalRows) * 100
        } else 0f

    val estimatedRemainingMs: Long
        get() = if (processedRows > 0 && elapsedMs > 0) {
            // Mean time per processed row times the rows left: 2000 ms over 4 of 10 rows gives
            // 3000 ms.
            val avgPerRow = elapsedMs.toFloat() / processedRows
            ((totalRows - processedRows) * avgPerRow).toLong()
        } else 0L
}
