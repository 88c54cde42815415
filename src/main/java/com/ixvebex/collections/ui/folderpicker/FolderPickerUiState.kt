/*
 * Immutable snapshot of the folder picker screen; its defaults give an idle, empty state with
 * nothing selected, expanded or failed.
 */
package com.ixvebex.collections.ui.folderpicker

import com.ixvebex.collections.core.data.model.Folder

data class FolderPickerUiState(
    val isLoading: Boolean = false,
    val folders: List<Folder> = emptyList(),
    val expandedFolderIds: Set<String> = emptySet(),
    val selectedFolderId: String? = null,
    val errorMessage: String? = null
)
