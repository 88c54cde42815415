/*
 * Runs a spreadsheet import wizard for one collection and exposes its progress as a StateFlow of
 * ImportUiState plus a Channel of one-off ImportEvents. onFileSelected loads the collection's
 * fields, reads the spreadsheet metadata, checks the row count against the restriction limit and
 * auto-maps columns before moving to MAPPING. onUpdateColumnMapping edits that mapping in state.
 * onStartImport opens a new reader, runs the import while writing progress into state, then
 * handleImportResult builds an error report and moves to COMPLETED. importConfig is shared between
 * onStartImport and onCancelImport so a cancel reaches the running import.
 */
package com.ixvebex.collections.ui.import_

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixvebex.collections.App
import com.ixvebex.collections.R
import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.data.analytics.AppAnalytics
import com.ixvebex.collections.core.data.model.field.types.FieldTypeImage
import com.ixvebex.collections.core.data.usecases.fields.GetFieldsUseCase
import com.ixvebex.collections.core.data.usecases.import_.AutoMapColumnsUseCase
import com.ixvebex.collections.core.data.usecases.import_.ExecuteImportUseCase
import com.ixvebex.collections.core.data.usecases.import_.GenerateErrorReportUseCase
import com.ixvebex.collections.core.data.usecases.import_.ReadSpreadsheetUseCase
import com.ixvebex.collections.core.data.usecases.import_.SendErrorReportEmailUseCase
import com.ixvebex.collections.core.import_.executor.ImportConfig
import com.ixvebex.collections.core.import_.executor.ImportResult
import com.ixvebex.collections.core.import_.mapping.MappingTarget
import com.ixvebex.collections.core.import_.reader.SpreadsheetReaderFactory
import com.ixvebex.collections.core.restrictions.RestrictionManager
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

/**
 * ViewModel for the spreadsheet import flow.
 * Manages the wizard state through file selection, mapping, import, and completion.
 */
class ImportViewModel(
    private val collectionId: String,
    private val collectionName: String,
    private val readSpreadsheetUseCase: ReadSpreadsheetUseCase,
    private val autoMapColumnsUseCase: AutoMapColumnsUseCase,
    private val executeImportUseCase: ExecuteImportUseCase,
    private val generateErrorReportUseCase: GenerateErrorReportUseCase,
    private val sendErrorReportEmailUseCase: SendErrorReportEmailUseCase,
    private val getFieldsUseCase: GetFieldsUseCase,
    private val restrictionManager: RestrictionManager
) : ViewModel() {

    /**
     * Single source of UI state; every write goes through updateState so each change is a copy of
     * the previous snapshot.
     */
    private val _uiState = MutableStateFlow(ImportUiState())
    val uiState: StateFlow<ImportUiState> = _uiState.asStateFlow()

    /**
     * Default Channel capacity is rendezvous, so each send suspends until the UI collects it, and
     * receiveAsFlow hands each event to exactly one collector.
     */
    private val _events = Channel<ImportEvent>()
    val events = _events.receiveAsFlow()

    /**
     * Config of the most recent import run; stays null until onStartImport, so an early cancel has
     * nothing to act on.
     */
    private var importConfig: ImportConfig? = null

    /**
     * Called when a file is selected from the file picker.
     */
    fun onFileSelected(uri: Uri) {
        viewModelScope.launch {
            // Records the uri and shows LOADING before any I/O, so the UI blocks back navigation
            // (see onBack) while loading.
            updateState { copy(step = ImportStep.LOADING, fileUri = uri, isLoading = true) }

            // Fields are fetched first; any failure in this chain returns to FILE_SELECTION with
            // isLoading cleared and an error event.
            when (val fieldsResult = getFieldsUseCase(collectionId)) {
                is Result.Error -> {
                    fieldsResult.exception.printStackTrace()
                    updateState { copy(step = ImportStep.FILE_SELECTION, isLoading = false) }
                    _events.send(ImportEvent.ShowError(R.string.error_generic))
                    return@launch
                }

                is Result.Success -> {
                    // Image fields are excluded only from availableFields, the targets the user
                    // can pick; the auto-mapper below receives just the collection id and headers.
                    val fields = fieldsResult.data
                        .filter { it.fieldSpecs.fieldType != FieldTypeImage }

                    when (val readResult = readSpreadsheetUseCase(uri)) {
                        is Result.Error -> {
                            readResult.exception.printStackTrace()
                            updateState { copy(step = ImportStep.FILE_SELECTION, isLoading = false) }
                            _events.send(ImportEvent.ShowError(R.string.error_reading_file))
                            return@launch
                        }

                        is Result.Success -> {
                            val metadata = readResult.data

                            // Check if file exceeds import limit
                            val importLimit = restrictionManager.getImportLimit()
                            // Strictly greater, so with a limit of 500 a file of 500 rows passes
                            // and 501 rows is rejected; the limit and the actual count are passed
                            // as message arguments in that order.
                            if (metadata.totalRows > importLimit) {
                                updateState { copy(step = ImportStep.FILE_SELECTION, isLoading = false) }
                                AppAnalytics.signal("excel_import_limit")
                                _events.send(
                                    ImportEvent.ShowError(
                                        R.string.error_import_limit_exceeded,
                                        listOf(importLimit, metadata.totalRows)
                                    )
                                )
                                return@launch
                            }

                            when (val mappingResult = autoMapColumnsUseCase(
                                collectionId = collectionId,
                                spreadsheetHeaders = metadata.headers
                            )) {
                                is Result.Error -> {
                                    mappingResult.exception.printStackTrace()
                                    updateState { copy(step = ImportStep.FILE_SELECTION, isLoading = false) }
                                    _events.send(ImportEvent.ShowError(R.string.error_generic))
                                    return@launch
                                }

                                is Result.Success -> {
                                    val autoMappings = mappingResult.data

                                    // One update sets step, metadata, mapping and fields together,
                                    // so the UI never sees MAPPING without its data.
                                    updateState {
                                        copy(
                                            step = ImportStep.MAPPING,
                                            metadata = metadata,
                                            columnMapping = autoMappings,
                                            availableFields = fields,
                                            isLoading = false
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Called when user updates a column mapping.
     * If target is a Field, clears it from any other column mapping.
     */
    fun onUpdateColumnMapping(columnName: String, target: MappingTarget) {
        updateState {
            // Works on a mutable copy so the map held by the current state is not changed in
            // place; with no mapping yet it starts empty.
            val currentMappings = columnMapping?.mappings?.toMutableMap() ?: mutableMapOf()

            // If mapping to a field, clear that field from other columns
            if (target is MappingTarget.Field) {
                // Keeps each field on at most one column: if column A maps to field f1 and the
                // user maps column B to f1, A's entry is removed entirely and A becomes unmapped.
                currentMappings.entries.removeIf {
                    it.key != columnName &&
                            it.value is MappingTarget.Field &&
                            (it.value as MappingTarget.Field).fieldId == target.fieldId
                }
            }

            currentMappings[columnName] = target

            // If this column was the folder column and is now mapped to something else, clear the folder column
            val folderColumn = when (target) {
                is MappingTarget.Folder -> columnName
                else -> if (columnMapping?.folderColumnName == columnName) null else columnMapping?.folderColumnName
            }
            // A Folder target makes this column the folder column; any other target clears the
            // folder column only if it was this column. If columnMapping is null the safe-call
            // copy yields null, so edits before a mapping exists are dropped.
            copy(
                columnMapping = columnMapping?.copy(
                    mappings = currentMappings,
                    folderColumnName = folderColumn
                )
            )
        }
    }

    /**
     * Called when user confirms mapping and starts the import.
     */
    fun onStartImport() {
        viewModelScope.launch {
            // Returns silently without changing state if no file or mapping has been set yet.
            val fileUri = _uiState.value.fileUri ?: return@launch
            val mapping = _uiState.value.columnMapping ?: return@launch

            // A new config per run, stored before the state change so a cancel during IMPORTING
            // reaches this run; isCancelled is reset below.
            val config = ImportConfig()
            importConfig = config

            updateState { copy(step = ImportStep.IMPORTING, isLoading = true, isCancelled = false) }

            // Open a fresh reader for the selected file
            val readerResult = SpreadsheetReaderFactory.create(fileUri, App.get())
            // A reader failure goes back to MAPPING, keeping the user's mapping for another
            // attempt.
            if (readerResult is Result.Error) {
                readerResult.exception.printStackTrace()
                updateState { copy(step = ImportStep.MAPPING, isLoading = false) }
                _events.send(ImportEvent.ShowError(R.string.error_reading_file))
                return@launch
            }
            // The Error case returned above, so the remaining result is treated as Success.
            val reader = (readerResult as Result.Success).data

            // The finally closes the reader whether the import succeeds, fails, or the coroutine
            // is cancelled.
            try {
                val rows = reader.readRows()

                // The progress callback writes each progress value into state, which the IMPORTING
                // screen observes.
                when (val importResult = executeImportUseCase(
                    collectionId = collectionId,
                    rows = rows,
                    columnMapping = mapping,
                    importConfig = config,
                    progressCallback = { progress ->
                        updateState { copy(importProgress = progress) }
                    }
                )) {
                    is Result.Error -> {
                        importResult.exception.printStackTrace()
                        updateState { copy(step = ImportStep.MAPPING, isLoading = false) }
                        _events.send(ImportEvent.ShowError(R.string.error_importing))
                    }

                    is Result.Success -> {
                        handleImportResult(importResult.data)
                    }
                }
            } finally {
                reader.close()
            }
        }
    }

    /**
     * Attaches an error report when the result has issues, then marks the wizard COMPLETED and
     * notifies the UI.
     */
    private suspend fun handleImportResult(importResult: ImportResult) {
        // Generate error report if there are any issues
        val hasIssues =
            importResult.invalidRows.isNotEmpty() || importResult.errorRows.isNotEmpty() ||
                    importResult.summary.invalidCount > 0 || importResult.summary.errorCount > 0

        // Lists and summary counts are both checked, so a summary with invalidCount 3 produces a
        // report even when invalidRows is empty.
        if (hasIssues) {
            when (val errorReportResult = generateErrorReportUseCase(
                importResult = importResult,
                collectionName = collectionName
            )) {
                is Result.Error -> {
                    // A report failure is only logged; completion still proceeds, and without an
                    // errorReport the view and email actions do nothing.
                    errorReportResult.exception.printStackTrace()
                }

                is Result.Success -> {
                    val errorReport = errorReportResult.data
                    updateState { copy(errorReport = errorReport) }
                }
            }
        }

        // Set after the report so it is already in state when the COMPLETED screen appears.
        updateState {
            copy(step = ImportStep.COMPLETED, isLoading = false, importResult = importResult)
        }
        // Suspends until the UI collects it, because the channel is rendezvous.
        _events.send(ImportEvent.ImportCompleted)
    }

    /**
     * Called when user cancels the import.
     */
    fun onCancelImport() {
        // Does nothing on the config when no import has started; isCancelled is still set for the
        // UI.
        importConfig?.cancel()
        updateState { copy(isCancelled = true) }
    }

    /**
     * Called when user wants to view the error report.
     */
    fun onViewErrorReport() {
        // No-op when no report was produced.
        val errorReport = _uiState.value.errorReport ?: return
        updateState { copy(dialogState = DialogState.ErrorReport(errorReport)) }
    }

    /**
     * Builds an email from the stored report and forwards the result as an event for the UI to act
     * on; does nothing without a report.
     */
    fun onSendErrorReportEmail() {
        viewModelScope.launch {
            val errorReport = _uiState.value.errorReport ?: return@launch

            when (val emailResult = sendErrorReportEmailUseCase(errorReport)) {
                is Result.Error -> {
                    emailResult.exception.printStackTrace()
                    _events.send(ImportEvent.ShowError(R.string.error_generic))
                }

                is Result.Success -> {
                    _events.send(ImportEvent.SendErrorReportEmail(emailResult.data))
                }
            }
        }
    }

    /**
     * Dismiss the error report dialog.
     */
    fun onDismissDialog() {
        // Hides any dialog, including the error report one.
        updateState { copy(dialogState = DialogState.Hidden) }
    }

    /**
     * Called when back button is pressed.
     */
    fun onBack(navigateBack: () -> Unit) {
        val currentStep = _uiState.value.step

        // Back leaves the screen only from FILE_SELECTION or COMPLETED; it is ignored while
        // loading or importing.
        when (currentStep) {
            ImportStep.FILE_SELECTION, ImportStep.COMPLETED -> navigateBack()
            ImportStep.LOADING, ImportStep.IMPORTING -> { /* Cannot go back during loading or importing */
            }

            // Returns to file selection without clearing metadata or mapping; they are replaced
            // when the next file is selected.
            ImportStep.MAPPING -> updateState { copy(step = ImportStep.FILE_SELECTION) }
        }
    }

    /**
     * Applies block to the current snapshot and publishes the result; StateFlow does not re-emit a
     * value equal to the current one.
     */
    private fun updateState(block: ImportUiState.() -> ImportUiState) {
        _uiState.value = _uiState.value.block()
    }
}
