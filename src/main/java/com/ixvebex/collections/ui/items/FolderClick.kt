/*
 * Sends a folder tap, with the folder's id and name, to the view model's folder-click handler.
 */
package com.ixvebex.collections.ui.items

private class FolderClick(private val viewModel: ItemsViewModel) : (String, String) -> Unit {
  override fun invoke(folderId: String, folderName: String) = viewModel.onFolderClick(folderId, folderName)
}
