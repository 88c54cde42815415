/*
 * Marks the folder editor as creating a folder or editing one by id.
 */
package com.ixvebex.collections.ui.foldereditor

sealed class EditorMode {
    data object Create : EditorMode()
    data class Edit(val folderId: String) : EditorMode()
}
