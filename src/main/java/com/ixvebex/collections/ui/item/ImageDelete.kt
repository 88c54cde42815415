package com.ixvebex.collections.ui.item

import kotlin.text.removePrefix
import kotlin.text.startsWith
import kotlin.text.toIntOrNull

internal class ImageDelete(
    private val uiState: ItemUiState,
    private val onRemovePendingImage: (Int) -> Unit,
    private val onImageDelete: (String, String) -> Unit,
) : (String, String) -> Unit {
    override fun invoke(mediaId: String, imagePath: String) {
        // Pending images of a new item are removed by their index instead of being deleted
        if (mediaId.startsWith("pending_") && uiState.mode is ItemMode.New) {
            // For example, "pending_2" removes index 2. A non-numeric suffix is silently ignored,
            // and no delete call is made.
            mediaId.removePrefix("pending_").toIntOrNull()?.let(onRemovePendingImage)
        } else {
            // Pending ids outside New mode also end up here.
            onImageDelete(mediaId, imagePath)
        }
    }
}
