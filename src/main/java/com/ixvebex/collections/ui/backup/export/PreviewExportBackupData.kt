package com.ixvebex.collections.ui.backup.export

import android.net.Uri
import com.ixvebex.collections.R
import com.ixvebex.collections.core.data.model.Collection

/** Fixed states for the previews of ExportBackupScreen. */
internal object PreviewExportBackupData {
    private val collections = listOf(
        Collection("1", "user1", "Books", "", "", null, "📚", 1L, 42L),
        Collection("2", "user1", "Movies", "", "", null, "🎬", 1L, 15L),
    )

    val PreviewUiState = ExportBackupUiState(collections = collections, selectedCollectionIds = setOf("1", "2"))
    val LoadingUiState = ExportBackupUiState(isLoading = true)
    val NoSelectionUiState = ExportBackupUiState(collections = collections)
    val ErrorDialogState = PreviewUiState.copy(dialogState = DialogState.Error(R.string.export_error_message))
    val ExportingUiState = PreviewUiState.copy(isExporting = true)
    val SuccessBottomSheetUiState = PreviewUiState.copy(
        exportedFileUri = Uri.parse("content://example/backup.zip"),
        exportedFilePath = "/cache/backups/backup_2025-11-18.zip",
        showSuccessBottomSheet = true,
    )
}
