/*
 * Serializable backup record of one folder, linked to its parent by id; media falls back to an
 * empty list when omitted.
 */
package com.ixvebex.collections.core.backup

import kotlinx.serialization.Serializable

@Serializable
data class BackupFolder(
    val id: String,
    val parentId: String?,
    val name: String,
    val color: String?,
    val createdAt: String,
    val updatedAt: String,
    val media: List<BackupMedia> = emptyList(),
)
