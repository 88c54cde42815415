/*
 * Backup summary: format version, export time as text, collection count.
 */
package com.ixvebex.collections.ui.backup.import_

data class BackupInfo(
    val version: Int,
    val exportedAt: String,
    val totalCollections: Int,
)
