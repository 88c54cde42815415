/*
 * Serializable navigation key for the folder picker screen.
 */
package com.ixvebex.collections.core.navigation

import com.ixvebex.collections.core.data.FolderPickerMoveType
import kotlinx.serialization.Serializable

/**
 * Only moveType lacks a default, so callers must always supply it.
 */
@Serializable
data class FolderPickerNavKey(
    val collectionId: String,
    val currentFolderId: String? = null,
    val excludedFolderIds: List<String> = emptyList(),
    val moveType: FolderPickerMoveType
) : AppNavKey
