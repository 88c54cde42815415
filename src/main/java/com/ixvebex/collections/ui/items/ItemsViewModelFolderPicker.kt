package com.ixvebex.collections.ui.items

import com.ixvebex.collections.core.data.FolderPickerMoveType
import com.ixvebex.collections.core.data.FolderPickerResult

/** Moves the folder or the selected items into the folder chosen in the folder picker. */
internal suspend fun ItemsViewModel.handleFolderPickerResultBody(result: FolderPickerResult) {
    // Both branches move into selectedFolderId; only MoveFolder carries a source folder id, while
    // MoveItems passes the destination alone.
    when (val moveType = result.moveType) {
        is FolderPickerMoveType.MoveFolder ->
            confirmMoveFolder(
                moveType.folderId,
                result.selectedFolderId
            )
        is FolderPickerMoveType.MoveItems ->
            confirmMoveItems(result.selectedFolderId)
    }
}
