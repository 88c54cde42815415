/*
 * Carries a folder picker's outcome: collection, what moves, and a selected folder ID that may be
 * null.
 */
package com.ixvebex.collections.core.data

data class FolderPickerResult(
    val collectionId: String,
    val moveType: FolderPickerMoveType,
    val selectedFolderId: String?
)
