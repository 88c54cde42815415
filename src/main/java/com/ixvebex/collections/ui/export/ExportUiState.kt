package com.ixvebex.collections.ui.export

import com.ixvebex.collections.core.export.ExportProgress
import com.ixvebex.collections.core.export.ExportResult

/**
 * UI state for the export screen.
 *
 * @property isLoading true while the field list is loading.
 * @property fields ordered list of export fields with their selection state.
 * @property hasSelection true when at least one field is selected.
 * @property collectionName name of the exported collection.
 * @property isExporting true while the export is running.
 * @property showSuccessBottomSheet true when the success bottom sheet should be shown.
 */
data class ExportUiState(
    val isLoading: Boolean = true,
    val fields: List<ExportFieldMapping> = emptyList(),
    val hasSelection: Boolean = false,
    val collectionName: String = "",
    val isExporting: Boolean = false,
    val exportProgress: ExportProgress? = null,
    val exportResult: ExportResult? = null,
    val showSuccessBottomSheet: Boolean = false
)
