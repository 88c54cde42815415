/*
 * Bundles one collection's backup (its data, template, folders and items) with a version number.
 */
package com.ixvebex.collections.core.backup

import kotlinx.serialization.Serializable

@Serializable
data class BackupCollection(
    val version: Int,
    val collection: BackupCollectionData,
    val template: BackupTemplate,
    val folders: List<BackupFolder>,
    val items: List<BackupItem>,
)
