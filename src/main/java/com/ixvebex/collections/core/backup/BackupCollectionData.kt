/*
 * Serializable record of one collection's fields for backup data, with both timestamps stored as
 * plain strings.
 */
package com.ixvebex.collections.core.backup

import kotlinx.serialization.Serializable

@Serializable
data class BackupCollectionData(
    val id: String,
    val userId: String?,
    val name: String,
    val color: String?,
    val emoji: String?,
    val createdAt: String,
    val updatedAt: String
)
