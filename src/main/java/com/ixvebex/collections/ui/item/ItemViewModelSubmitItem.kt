/*
 * Submits the item form: new items go through createItemUseCase with pending images and the
 * current folder id, edits through updateItemUseCase, and the result clears isSubmitting and sets
 * either isSubmitted or an error message.
 */
package com.ixvebex.collections.ui.item

import com.ixvebex.collections.core.common.Result

internal suspend fun ItemViewModel.submitItem(state: ItemUiState, collectionId: String) {
    // Edit mode passes no pending images or folder id.
    val result = when (val mode = state.mode) {
        is ItemMode.New -> createItemUseCase(
            collectionId = collectionId,
            fieldValues = state.fieldValues,
            fields = state.fields,
            pendingImages = state.pendingImages,
            folderId = getCurrentFolderId()
        )

        is ItemMode.Edit -> updateItemUseCase(
            itemId = mode.itemId,
            fieldValues = state.fieldValues,
            fields = state.fields
        )
    }
    when (result) {
        is Result.Success -> updateState {
            it.copy(
                isSubmitting = false,
                isSubmitted = true
            )
        }

        is Result.Error -> updateState {
            // A null exception message falls back to the fixed text.
            it.copy(
                isSubmitting = false,
                error = result.exception.message ?: "Failed to submit item"
            )
        }
    }
}
