/*
 * Sort and view settings for one user and collection, each stored as a string.
 */
package com.ixvebex.collections.core.data.model

data class CollectionPreferences(
    val id: String,
    val userId: String,
    val collectionId: String,
    val sortConfig: String,
    val viewConfig: String
)
