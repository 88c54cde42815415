/*
 * Tells a folder picker whether it is moving one folder, by its ID, or items.
 */
package com.ixvebex.collections.core.data

import kotlinx.serialization.Serializable

@Serializable
sealed class FolderPickerMoveType {
    @Serializable
    data class MoveFolder(val folderId: String) : FolderPickerMoveType()

    @Serializable
    data object MoveItems : FolderPickerMoveType()
}
