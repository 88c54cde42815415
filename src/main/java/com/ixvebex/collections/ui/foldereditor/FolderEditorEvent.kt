/*
 * Events the folder editor emits: go back, or show an error message.
 */
package com.ixvebex.collections.ui.foldereditor

sealed class FolderEditorEvent {
    data object NavigateBack : FolderEditorEvent()
    data class ShowError(val message: String) : FolderEditorEvent()
}
