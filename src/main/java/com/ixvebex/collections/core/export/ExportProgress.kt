/*
 * Snapshot passed to onProgress after loading and after each batch of written rows.
 */
package com.ixvebex.collections.core.export

data class ExportProgress(
    val processedItems: Int,
    val totalItems: Int,
    val currentItem: String,
    val elapsedMs: Long,
    val stage: ExportStage
)
