package com.ixvebex.collections.ui.import_

import android.net.Uri
import com.ixvebex.collections.core.data.model.field.Field
import com.ixvebex.collections.core.import_.executor.ImportProgress
import com.ixvebex.collections.core.import_.executor.ImportResult
import com.ixvebex.collections.core.import_.mapping.ColumnMapping
import com.ixvebex.collections.core.import_.model.SpreadsheetMetadata
import com.ixvebex.collections.core.import_.report.ErrorReport

/**
 * Estado de la UI para el wizard de importación.
 * Contiene todos los datos visibles y el estado de navegación.
 */
data class ImportUiState(
    val step: ImportStep = ImportStep.FILE_SELECTION,
    val fileUri: Uri? = null,
    val metadata: SpreadsheetMetadata? = null,
    val columnMapping: ColumnMapping? = null,
    val availableFields: List<Field> = emptyList(),
    val importProgress: ImportProgress? = null,
    val importResult: ImportResult? = null,
    val errorReport: ErrorReport? = null,
    val dialogState: DialogState = DialogState.Hidden,
    val isLoading: Boolean = false,
    val isCancelled: Boolean = false,
)
