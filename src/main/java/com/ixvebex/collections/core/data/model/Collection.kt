/*
 * Immutable collection record with its owner, timestamps held as strings, optional color and
 * emoji, and counts defaulting to zero.
 */
package com.ixvebex.collections.core.data.model

data class Collection(
    val id: String,
    val userId: String,
    val name: String,
    val createdAt: String,
    val updatedAt: String,
    val color: String?,
    val emoji: String?,
    val memberCount: Long = 0,
    val itemCount: Long = 0
)
