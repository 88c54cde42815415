/*
 * Holds a snapshot of export state: loaded collections, the ids selected for export, loading and
 * exporting flags, the exported file's Uri and path, and the dialog state.
 */
package com.ixvebex.collections.ui.backup.export

import android.net.Uri
import com.ixvebex.collections.core.data.model.Collection

/**
 * The defaults describe an idle state with nothing loaded or selected, no exported file, and no
 * sheet or dialog shown.
 */
data class ExportBackupUiState(
    val collections: List<Collection> = emptyList(),
    val isLoading: Boolean = false,
    val selectedCollectionIds: Set<String> = emptySet(),
    val isExporting: Boolean = false,
    val exportedFileUri: Uri? = null,
    val exportedFilePath: String? = null,
    val showSuccessBottomSheet: Boolean = false,
    val dialogState: DialogState = DialogState.Hidden,
)
