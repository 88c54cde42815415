package com.ixvebex.collections.core.backup

import kotlinx.serialization.Serializable

/**
 * Collection summary info.
 */
@Serializable
data class BackupCollectionInfo(
    val id: String,
    val name: String,
    val jsonFile: String,
    val mediaDir: String,
    val itemCount: Long,
    val fieldCount: Long
)
