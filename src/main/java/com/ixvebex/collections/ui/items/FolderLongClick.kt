/*
 * Sends a folder long press, with the folder's id, to the view model's folder long-press handler.
 */
package com.ixvebex.collections.ui.items

private class FolderLongClick(private val viewModel: ItemsViewModel) : (String) -> Unit {
  override fun invoke(folderId: String) = viewModel.onFolderLongClick(folderId)
}
