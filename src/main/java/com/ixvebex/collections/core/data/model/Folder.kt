/*
 * Immutable record of one folder within a collection, optionally placed under another folder
 * through parentId.
 */
package com.ixvebex.collections.core.data.model

/**
 * itemCount defaults to zero and imagePath to null, so callers must supply the other fields,
 * including both timestamps.
 */
data class Folder(
    val id: String,
    val collectionId: String,
    val parentId: String?,
    val name: String,
    val nameNorm: String,
    val color: String?,
    val imagePath: String? = null,
    val itemCount: Long = 0L,
    val createdAt: String,
    val updatedAt: String,
)
