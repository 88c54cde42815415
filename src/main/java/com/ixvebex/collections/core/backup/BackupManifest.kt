/*
 * Serializable backup header holding a version number, an export time string and collection
 * entries.
 */
package com.ixvebex.collections.core.backup

import kotlinx.serialization.Serializable

@Serializable
data class BackupManifest(
    val version: Int,
    val exportedAt: String,
    val collections: List<BackupCollectionInfo>,
)
