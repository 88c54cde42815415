/*
 * Export outcome; failures carry null paths, zero counts and the caught exception in error.
 */
package com.ixvebex.collections.core.export

import android.net.Uri

data class ExportResult(
    val success: Boolean,
    val filePath: String?,
    val fileUri: Uri?,
    val itemCount: Int,
    val fieldCount: Int,
    val durationMs: Long,
    val error: Throwable? = null
)
