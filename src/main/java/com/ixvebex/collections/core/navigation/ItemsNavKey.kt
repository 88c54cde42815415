/*
 * Serializable navigation key holding a collection's id and name; the folder fields default to
 * null, so a key can leave them out.
 */
package com.ixvebex.collections.core.navigation

import kotlinx.serialization.Serializable

@Serializable
data class ItemsNavKey(
    val collectionId: String,
    val collectionName: String,
    val folderId: String? = null,
    val folderName: String? = null
) : AppNavKey
