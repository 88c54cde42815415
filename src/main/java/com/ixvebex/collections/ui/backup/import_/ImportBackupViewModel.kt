/*
 * Drives the backup-restore screen: a chosen file's manifest is parsed into its collections, the
 * user narrows the selection, and the import runs on the chosen ids. Screen state lives in one
 * MutableStateFlow that every method replaces through copy, while one-off requests go through a
 * channel. The expected order is onFileSelected, directly or via restoreAutoBackup, then optional
 * toggles, then startImport. Outcomes appear as a dialog state that dismissDialog hides.
 */
package com.ixvebex.collections.ui.backup.import_

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixvebex.collections.core.backup.AutoBackupManager
import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.data.analytics.AppAnalytics
import com.ixvebex.collections.core.data.usecases.backup.BackupParseException
import com.ixvebex.collections.core.data.usecases.backup.ImportBackupUseCase
import com.ixvebex.collections.core.data.usecases.backup.ParseBackupManifestUseCase
import com.ixvebex.collections.core.restrictions.RestrictionManager
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class ImportBackupViewModel(
    private val parseBackupManifestUseCase: ParseBackupManifestUseCase,
    private val importBackupUseCase: ImportBackupUseCase,
    private val autoBackupManager: AutoBackupManager,
    private val restrictionManager: RestrictionManager
) : ViewModel() {

    private val _uiState = MutableStateFlow(ImportBackupUiState())
    val uiState: StateFlow<ImportBackupUiState> = _uiState.asStateFlow()

    /**
     * Buffered, so the send in pickBackupFile need not wait for a collector; receiveAsFlow
     * delivers each event to only one collector.
     */
    private val _events = Channel<ImportBackupEvent>(Channel.BUFFERED)
    val events: Flow<ImportBackupEvent> = _events.receiveAsFlow()

    val isPro: StateFlow<Boolean> = restrictionManager.isPro

    /**
     * The file check runs when collection starts and reports false until it finishes; the flow
     * stops 5 seconds after the last subscriber leaves, so a later return checks again.
     */
    val hasAutoBackup: StateFlow<Boolean> = flow {
        emit(autoBackupManager.getLatestAutoBackupFile().exists())
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5000),
        initialValue = false
    )

    fun pickBackupFile() {
        viewModelScope.launch {
            _events.send(ImportBackupEvent.PickBackupFile)
        }
    }

    fun onFileSelected(uri: Uri) {
        viewModelScope.launch {
            // Clears the previous file's collections, selection and info first, so a failed parse
            // does not leave stale data beside the error dialog.
            _uiState.value = _uiState.value.copy(
                selectedFileUri = uri,
                isLoadingManifest = true,
                availableCollections = emptyList(),
                selectedCollectionIds = emptySet(),
                backupInfo = null
            )

            when (val result = parseBackupManifestUseCase(uri)) {
                is Result.Success -> {
                    val (backupInfo, collections) = result.data
                    // Every collection in the backup starts out selected
                    _uiState.value = _uiState.value.copy(
                        isLoadingManifest = false,
                        availableCollections = collections,
                        selectedCollectionIds = collections.map { it.id }.toSet(),
                        backupInfo = backupInfo
                    )
                }
                is Result.Error -> {
                    val error = result.exception
                    // Only UnsupportedVersion passes the backup and current versions into the
                    // dialog; any other failure, including exceptions that are not
                    // BackupParseException, gets the corrupted-backup message.
                    val messageRes = when (error) {
                        is BackupParseException.UnsupportedVersion -> com.ixvebex.collections.R.string.import_error_unsupported_version
                        is BackupParseException.NoCollections -> com.ixvebex.collections.R.string.import_error_no_collections
                        else -> com.ixvebex.collections.R.string.import_error_corrupted_backup
                    }
                    _uiState.value = _uiState.value.copy(
                        isLoadingManifest = false,
                        dialogState = DialogState.Error(
                            messageRes,
                            (error as? BackupParseException.UnsupportedVersion)?.version,
                            (error as? BackupParseException.UnsupportedVersion)?.currentVersion
                        )
                    )
                }
            }
        }
    }

    fun toggleCollectionSelection(collectionId: String, isSelected: Boolean) {
        // Builds a new set from a copy; adding an id already present or removing one that is
        // absent yields an equal set, so the StateFlow does not emit.
        val currentSelected = _uiState.value.selectedCollectionIds.toMutableSet()
        if (isSelected) currentSelected.add(collectionId) else currentSelected.remove(collectionId)
        _uiState.value = _uiState.value.copy(selectedCollectionIds = currentSelected)
    }

    fun startImport() {
        // Returns silently when no file is selected; the ids are captured before launching, so
        // toggles made during the import do not affect this run, and an empty selection is still
        // passed on.
        val uri = _uiState.value.selectedFileUri ?: return
        val selectedIds = _uiState.value.selectedCollectionIds.toList()

        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isImporting = true)

            // The exception is not inspected here, so every import failure shows the same message.
            when (importBackupUseCase(uri, selectedIds)) {
                is Result.Success -> {
                    AppAnalytics.signal("restore_backup_success")
                    _uiState.value = _uiState.value.copy(
                        isImporting = false,
                        dialogState = DialogState.Success
                    )
                }
                is Result.Error -> {
                    _uiState.value = _uiState.value.copy(
                        isImporting = false,
                        dialogState = DialogState.Error(com.ixvebex.collections.R.string.import_error_failed)
                    )
                }
            }
        }
    }

    fun dismissDialog() {
        _uiState.value = _uiState.value.copy(dialogState = DialogState.Hidden)
    }

    fun restoreAutoBackup() {
        viewModelScope.launch {
            // Nothing happens when no auto-backup file exists; otherwise it goes through the same
            // parse path as a picked file, using a file URI.
            val autoBackup = autoBackupManager.getLatestAutoBackupFile()
            if (autoBackup.exists()) {
                val uri = Uri.fromFile(autoBackup)
                onFileSelected(uri)
            }
        }
    }
}
