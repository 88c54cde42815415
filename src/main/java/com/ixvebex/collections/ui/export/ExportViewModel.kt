/*
 * Builds an export setup for one collection: it loads the collection's fields into a list the user
 * can select and reorder, runs the export with progress, and then offers to open, share or save
 * the produced file. Lasting screen state lives in a StateFlow, while one-off messages and the
 * save-picker intent go through a buffered channel. Field loading starts at construction, and
 * exportCollection stores the exportResult that the open, share and save actions read later.
 * Saving takes two calls: saveToDevice emits a picker intent, and onSaveLocationSelected then
 * receives the chosen destination Uri.
 */
package com.ixvebex.collections.ui.export

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixvebex.collections.R
import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.data.model.field.types.FieldTypeImage
import com.ixvebex.collections.core.data.usecases.export.ExportCollectionUseCase
import com.ixvebex.collections.core.data.usecases.export.OpenExcelFileUseCase
import com.ixvebex.collections.core.data.usecases.export.SaveExcelFileUseCase
import com.ixvebex.collections.core.data.usecases.export.ShareExcelFileUseCase
import com.ixvebex.collections.core.data.usecases.fields.GetFieldsUseCase
import com.ixvebex.collections.core.export.ExportConfig
import com.ixvebex.collections.core.utils.formatExportTimestamp
import com.ixvebex.collections.core.utils.getString
import java.io.File
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * collectionId and collectionName are fixed for the life of the instance and are reused by
 * loading, export configuration and file naming.
 */
class ExportViewModel(
        private val collectionId: String,
        private val collectionName: String,
        private val getFieldsUseCase: GetFieldsUseCase,
        private val exportCollectionUseCase: ExportCollectionUseCase,
        private val openExcelFileUseCase: OpenExcelFileUseCase,
        private val shareExcelFileUseCase: ShareExcelFileUseCase,
        private val saveExcelFileUseCase: SaveExcelFileUseCase
) : ViewModel() {

    private val _uiState = MutableStateFlow(ExportUiState())
    val uiState: StateFlow<ExportUiState> = _uiState.asStateFlow()

    /**
     * The buffered channel holds events until the screen collects them, and receiveAsFlow hands
     * each event to one collector only once, so messages are not replayed after a configuration
     * change.
     */
    private val _events = Channel<ExportEvent>(Channel.BUFFERED)
    val events: Flow<ExportEvent> = _events.receiveAsFlow()

    init {
        loadFields()
    }

    private fun loadFields() {
        viewModelScope.launch {
            // The collection name is copied into the state here, so the screen gets it even if
            // loading the fields fails.
            _uiState.update {
                it.copy(
                        isLoading = true,
                        collectionName = collectionName
                )
            }

            when (val result = getFieldsUseCase(collectionId)) {
                is Result.Success -> {
                    // Filter out image fields
                    val exportableFields =
                            result.data.filter { field ->
                                field.fieldSpecs.fieldType != FieldTypeImage
                            }

                    // The synthetic folder entry always comes first with order 0, and the real
                    // fields follow at index + 1. Indices come from the already filtered list, so
                    // there are no gaps. For example, fields [Name, Photo(image), Price] become
                    // Folder 0, Name 1, Price 2.
                    val exportMappings = mutableListOf<ExportFieldMapping>()

                    // Add folder field at index 0
                    exportMappings.add(
                            ExportFieldMapping(
                                    fieldId = FOLDER_FIELD_ID,
                                    label = getString(R.string.folder),
                                    fieldType = null,
                                    isSystemField = false,
                                    isSelected = true,
                                    orderIndex = 0,
                                    isFolderField = true
                            )
                    )

                    // Add one mapping per field
                    exportableFields.forEachIndexed { index, field ->
                        exportMappings.add(
                                ExportFieldMapping(
                                        fieldId = field.id,
                                        label = field.fieldSpecs.label,
                                        fieldType = field.fieldSpecs.fieldType,
                                        isSystemField = field.fieldSpecs.systemKey != null,
                                        isSelected = true,
                                        orderIndex = index + 1,
                                        isFolderField = false
                                )
                        )
                    }

                    // Every entry starts selected, so hasSelection is true even when the
                    // collection has no exportable fields, because the folder entry counts.
                    _uiState.update {
                        it.copy(
                                isLoading = false,
                                fields = exportMappings,
                                hasSelection = true
                        )
                    }
                }
                is Result.Error -> {
                    // On failure only the loading flag is cleared and no error event is sent, so
                    // on a first load the field list stays empty.
                    result.exception.printStackTrace()
                    _uiState.update { it.copy(isLoading = false) }
                }
            }
        }
    }

    /**
     * Flips isSelected on every entry whose id matches and leaves the list unchanged for an
     * unknown id. hasSelection is then recomputed over the whole list, so deselecting the last
     * selected entry turns it false.
     */
    fun toggleFieldSelection(fieldId: String) {
        val currentFields = _uiState.value.fields.map { field ->
            if (field.fieldId == fieldId) field.copy(isSelected = !field.isSelected) else field
        }

        _uiState.update {
            it.copy(
                    fields = currentFields,
                    hasSelection = currentFields.any { f -> f.isSelected }
            )
        }
    }

    /**
     * Moves one entry and renumbers all, so orderIndex always equals list position. toIndex
     * counts after the removal: moving 0 to 2 in [A, B, C] gives [B, C, A]. Indices outside the
     * list throw IndexOutOfBoundsException. The folder entry can move too, so it keeps order 0
     * only until something is moved above it.
     */
    fun reorderFields(fromIndex: Int, toIndex: Int) {
        val currentFields = _uiState.value.fields.toMutableList()
        val movedField = currentFields.removeAt(fromIndex)
        currentFields.add(toIndex, movedField)

        // Update display order for all fields
        val updatedFields = currentFields.mapIndexed { index, field ->
            field.copy(orderIndex = index)
        }

        _uiState.update { it.copy(fields = updatedFields) }
    }

    fun exportCollection() {
        viewModelScope.launch {
            // The exporting flag is raised before the selection is read, so the screen can block
            // further edits while the export runs.
            _uiState.update { it.copy(isExporting = true) }

            // Selected entries keep their current list order. After reorderFields, that order
            // matches orderIndex, and this is the order handed to the export.
            val selectedFields = _uiState.value.fields.filter { it.isSelected }

            val fileName = generateFileName(collectionName)

            val config = ExportConfig(
                    collectionId = collectionId,
                    selectedFields = selectedFields,
                    fileName = fileName
            )

            // The lambda runs for each progress value the use case reports and writes it to
            // exportProgress.
            when (val result = exportCollectionUseCase(config) { progress ->
                _uiState.update { it.copy(exportProgress = progress) }
            }) {
                is Result.Success -> {
                    val exportResult = result.data
                    // A Success whose result is not successful is handled like an Error: the
                    // exporting flag is cleared and the same failure message is shown.
                    if (exportResult.success) {
                        _uiState.update {
                            it.copy(
                                    isExporting = false,
                                    exportResult = exportResult,
                                    showSuccessBottomSheet = true
                            )
                        }
                    } else {
                        _uiState.update { it.copy(isExporting = false) }
                        _events.send(ExportEvent.ShowError(getString(R.string.export_error_failed)))
                    }
                }
                is Result.Error -> {
                    result.exception.printStackTrace()
                    _uiState.update { it.copy(isExporting = false) }
                    _events.send(ExportEvent.ShowError(getString(R.string.export_error_failed)))
                }
            }
        }
    }

    fun openExcelFile() {
        viewModelScope.launch {
            // Without a finished export or a file Uri, this quietly does nothing. The same guard
            // appears in shareExcelFile and onSaveLocationSelected.
            val exportResult = _uiState.value.exportResult ?: return@launch
            val fileUri = exportResult.fileUri ?: return@launch

            when (openExcelFileUseCase(fileUri)) {
                is Result.Success -> {
                    // File opened, dismiss the sheet
                    dismissBottomSheet()
                }
                is Result.Error -> {
                    // An error here is reported as no app being available to open the file.
                    _events.send(ExportEvent.ShowError(getString(R.string.export_error_no_app)))
                }
            }
        }
    }

    fun shareExcelFile() {
        viewModelScope.launch {
            val exportResult = _uiState.value.exportResult ?: return@launch
            val fileUri = exportResult.fileUri ?: return@launch
            // The share title is the last path segment of filePath, so the shared name matches the
            // generated file name.
            val fileName = File(exportResult.filePath ?: "").name

            when (shareExcelFileUseCase(fileUri, fileName)) {
                is Result.Success -> {
                    // Share sheet launched, dismiss the sheet
                    dismissBottomSheet()
                }
                is Result.Error -> {
                    _events.send(ExportEvent.ShowError(getString(R.string.error_generic)))
                }
            }
        }
    }

    fun saveToDevice() {
        val exportResult = _uiState.value.exportResult
        val filePath = exportResult?.filePath ?: ""
        val fileName = File(filePath).name

        // The intent is built right away, outside the coroutine. Only the send runs in a
        // coroutine, because Channel.send suspends.
        val intent = saveExcelFileUseCase.createSaveIntent(fileName)
        viewModelScope.launch {
            _events.send(ExportEvent.LaunchSavePicker(intent))
        }
    }

    fun onSaveLocationSelected(uri: Uri) {
        viewModelScope.launch {
            val exportResult = _uiState.value.exportResult ?: return@launch
            val fileUri = exportResult.fileUri ?: return@launch

            // The exported file at fileUri is copied to the destination the user picked. On
            // success the sheet is hidden before the confirmation message is queued.
            when (saveExcelFileUseCase.saveToUri(fileUri, uri)) {
                is Result.Success -> {
                    dismissBottomSheet()
                    _events.send(ExportEvent.ShowSuccess(getString(R.string.export_success_saved)))
                }
                is Result.Error -> {
                    _events.send(ExportEvent.ShowError(getString(R.string.error_generic)))
                }
            }
        }
    }

    private fun generateFileName(collectionName: String): String {
        val timestamp = formatExportTimestamp()
        // Each character that the regex does not allow is replaced by an underscore. For example,
        // "My Coins!" becomes "My_Coins_", which gives "My_Coins__export_<timestamp>.xlsx".
        val sanitizedName = collectionName.replace(Regex("[^a-zA-Z0-9-_]"), "_")
        return "${sanitizedName}_export_${timestamp}.xlsx"
    }

    fun dismissBottomSheet() {
        // Only the sheet's visibility changes. exportResult is kept, so the file actions still
        // find the last export.
        _uiState.update { it.copy(showSuccessBottomSheet = false) }
    }

    companion object {
        /**
         * This is the id of the synthetic folder entry. toggleFieldSelection matches entries by
         * id, so a real field with this same id would be toggled together with the folder entry.
         */
        private const val FOLDER_FIELD_ID = "folder"
    }
}
