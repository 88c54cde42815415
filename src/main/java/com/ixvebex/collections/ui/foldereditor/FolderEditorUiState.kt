/*
 * Holds an immutable snapshot of the folder editor screen; the data class copy method yields
 * updated states.
 */
package com.ixvebex.collections.ui.foldereditor

import com.ixvebex.collections.core.data.usecases.items.PendingImage
import com.ixvebex.collections.core.restrictions.RestrictionType

/**
 * The defaults describe a blank create form with no color, image, error, restriction or loading in
 * progress.
 */
data class FolderEditorUiState(
    val mode: EditorMode = EditorMode.Create,
    val name: String = "",
    val color: String? = null,
    val pendingImage: PendingImage? = null,
    val imagePath: String? = null,
    val uiErrorName: Boolean = false,
    val isLoading: Boolean = false,
    val isUploadingImage: Boolean = false,
    val error: String? = null,
    val restrictionType: RestrictionType? = null
)
