package com.ixvebex.collections.ui.items

/**
 * Scroll positions for a single folder.
 */
data class FolderScrollPosition(
    val gridIndex: Int = 0,
    val gridOffset: Int = 0,
    val mainTableIndex: Int = 0,
    val frozenTableIndex: Int = 0,
    val horizontalScroll: Int = 0,
)
