/*
 * Serializable navigation key for the folder editor; both folder ids default to null.
 */
package com.ixvebex.collections.core.navigation

import kotlinx.serialization.Serializable

@Serializable
data class FolderEditorNavKey(
    val collectionId: String,
    val parentFolderId: String? = null,
    val folderId: String? = null
) : AppNavKey
