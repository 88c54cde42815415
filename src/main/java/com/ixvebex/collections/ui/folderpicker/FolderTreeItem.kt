/*
 * Pairs a folder with its tree depth and whether it has children.
 */
package com.ixvebex.collections.ui.folderpicker

import com.ixvebex.collections.core.data.model.Folder

internal data class FolderTreeItem(
    val folder: Folder,
    val level: Int,
    val hasChildren: Boolean
)
