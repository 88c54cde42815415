/*
 * Serializable record of one media item with id, nullable field id, primary flag, sort index and
 * relative path.
 */
package com.ixvebex.collections.core.backup

import kotlinx.serialization.Serializable

@Serializable
data class BackupMedia(
    val id: String,
    val fieldId: String?,
    val isPrimary: Boolean,
    val sortIndex: Long,
    val relativePath: String
)
