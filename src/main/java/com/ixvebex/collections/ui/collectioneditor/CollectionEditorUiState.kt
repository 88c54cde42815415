/*
 * Holds editor state as one value of read-only fields; the defaults describe an empty Create-mode
 * form with nothing chosen, loading or failed.
 */
package com.ixvebex.collections.ui.collectioneditor

data class CollectionEditorUiState(
    val mode: EditorMode = EditorMode.Create,
    val name: String = "",
    val emoji: String? = null,
    val colorIndex: Int? = null,
    val uiErrorName: Boolean = false,
    val isLoading: Boolean = false,
    val showEmojiPicker: Boolean = false,
    val error: String? = null
)
