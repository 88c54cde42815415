/*
 * Holds one item for backup serialization, with timestamps, optional text fields including
 * quantities and prices, and nested field-value and media lists.
 */
package com.ixvebex.collections.core.backup

import kotlinx.serialization.Serializable

/**
 * No property has a default, so with default Json settings decoding fails unless every key is
 * present.
 */
@Serializable
data class BackupItem(
    val id: String,
    val createdAt: String,
    val updatedAt: String,
    val deletedAt: String?,
    val name: String?,
    val description: String?,
    val barcode: String?,
    val quantity: String?,
    val unit: String?,
    val minQuantity: String?,
    val purchasePrice: String?,
    val sellPrice: String?,
    val folderId: String?,
    val fieldValues: List<BackupFieldValue>,
    val media: List<BackupMedia>,
)
