package com.ixvebex.collections.core.backup

import android.net.Uri

/** Result of a successful backup export operation. */
data class BackupResult(
    val fileUri: Uri,
    val filePath: String,
    val collectionCount: Int
)
