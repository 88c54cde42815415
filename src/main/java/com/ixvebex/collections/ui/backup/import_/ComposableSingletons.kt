/*
 * Builds fixed preview screens and reusable slot contents for the backup import UI, all stored as
 * top-level composable lambdas. Each preview lambda builds one ImportBackupUiState, leaving every
 * field it doesn't set at its default. It passes that state to ImportBackupContent with
 * canRestoreAutoBackup false and empty callbacks, so nothing in a preview can change state. The
 * previews differ only in the state they pass: empty, collections loaded, manifest loading,
 * importing, two error dialogs and success. The RowScope lambdas and the two title lambdas hold
 * the text and icons for buttons and dialogs.
 */
package com.ixvebex.collections.ui.backup.import_

import android.net.Uri
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FileOpen
import androidx.compose.material.icons.filled.Restore
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ixvebex.collections.R

// Preview: initial state with no backup file selected
internal val emptyStatePreviewContent = @Composable {
    // No arguments are passed, so every field keeps its default; the other previews override one
    // or a few of these fields.
    val emptyUiState = ImportBackupUiState()
    // Every callback is a no-op; onToggleCollection receives two arguments, both ignored.
    ImportBackupContent(
        uiState = emptyUiState,
        canRestoreAutoBackup = false,
        onSelectBackupFile = {},
        onRestoreAutoBackup = {},
        onToggleCollection = { _, _ -> },
        onImport = {},
        onDismissDialog = {},
        onDone = {},
    )
}

internal val collectionsLoadedPreviewContent = @Composable {
    // Parsing a content URI gives selectedFileUri a non-null value, so the state reads as having a
    // chosen file.
    val mockUri = Uri.parse("content://example/backup.zip")
    // totalCollections is 2 to agree with the two entries in mockCollections.
    val mockBackupInfo = BackupInfo(
        version = 1,
        exportedAt = "2025-11-18T10:30:00Z",
        totalCollections = 2,
    )
    // previewSelectedIds below refers to these ids, so renaming an id here without updating that
    // set drops the entry from the selection.
    val mockCollections = listOf(
        ImportableCollection(
            id = "col1",
            name = "My Collection",
            itemCount = 15,
            fieldCount = 5,
            jsonFile = "collection1.json",
        ),
        ImportableCollection(
            id = "col2",
            name = "Second Collection",
            itemCount = 8,
            fieldCount = 3,
            jsonFile = "collection2.json",
        ),
    )
    // Both ids are in the set, so every available collection is marked selected.
    val previewSelectedIds = setOf("col1", "col2")
    val previewUiState = ImportBackupUiState(
        selectedFileUri = mockUri,
        availableCollections = mockCollections,
        selectedCollectionIds = previewSelectedIds,
        backupInfo = mockBackupInfo,
    )
    ImportBackupContent(
        uiState = previewUiState,
        canRestoreAutoBackup = false,
        onSelectBackupFile = {},
        onRestoreAutoBackup = {},
        onToggleCollection = { _, _ -> },
        onImport = {},
        onDismissDialog = {},
        onDone = {},
    )
}

/**
 * backupVersion 2 is above appVersion 1, which is what makes this an unsupported-version
 * error.
 */
internal val unsupportedVersionPreviewContent = @Composable {
    val previewUiState = ImportBackupUiState(
        dialogState = DialogState.Error(
            messageResId = R.string.import_error_unsupported_version,
            backupVersion = 2,
            appVersion = 1,
        ),
    )
    ImportBackupContent(
        uiState = previewUiState,
        canRestoreAutoBackup = false,
        onSelectBackupFile = {},
        onRestoreAutoBackup = {},
        onToggleCollection = { _, _ -> },
        onImport = {},
        onDismissDialog = {},
        onDone = {},
    )
}

/**
 * Text only, with no icon, unlike the restore and file-selection contents below.
 */
internal val importButtonContent: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.import_backup_title))
}

/**
 * The icon has a null contentDescription because the Text beside it already names the action; the
 * 8.dp Spacer keeps the icon and the label apart.
 */
internal val restoreButtonContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.Restore, contentDescription = null)
    Spacer(modifier = Modifier.width(8.dp))
    Text(stringResource(R.string.auto_backup_restore))
}

/**
 * Same icon, 8.dp spacer and text layout as restoreButtonContent, with a different icon and label.
 */
internal val selectBackupFileButtonContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.FileOpen, contentDescription = null)
    Spacer(modifier = Modifier.width(8.dp))
    Text(stringResource(R.string.import_select_backup_file))
}

/**
 * Uses the same URI, BackupInfo and two collections as the loaded preview; the only difference is
 * isImporting = true.
 */
internal val importingPreviewContent = @Composable {
    val mockUri = Uri.parse("content://example/backup.zip")
    val mockBackupInfo = BackupInfo(
        version = 1,
        exportedAt = "2025-11-18T10:30:00Z",
        totalCollections = 2,
    )
    val mockCollections = listOf(
        ImportableCollection(
            id = "col1",
            name = "My Collection",
            itemCount = 15,
            fieldCount = 5,
            jsonFile = "collection1.json",
        ),
        ImportableCollection(
            id = "col2",
            name = "Second Collection",
            itemCount = 8,
            fieldCount = 3,
            jsonFile = "collection2.json",
        ),
    )
    val previewSelectedIds = setOf("col1", "col2")
    val previewUiState = ImportBackupUiState(
        selectedFileUri = mockUri,
        availableCollections = mockCollections,
        selectedCollectionIds = previewSelectedIds,
        isImporting = true,
        backupInfo = mockBackupInfo,
    )
    ImportBackupContent(
        uiState = previewUiState,
        canRestoreAutoBackup = false,
        onSelectBackupFile = {},
        onRestoreAutoBackup = {},
        onToggleCollection = { _, _ -> },
        onImport = {},
        onDismissDialog = {},
        onDone = {},
    )
}

internal val loadingPreviewContent = @Composable {
    // Only a file URI and isLoadingManifest are set, so availableCollections and backupInfo keep
    // their defaults.
    val previewUiState = ImportBackupUiState(
        selectedFileUri = Uri.parse("content://example/backup.zip"),
        isLoadingManifest = true,
    )
    ImportBackupContent(
        uiState = previewUiState,
        canRestoreAutoBackup = false,
        onSelectBackupFile = {},
        onRestoreAutoBackup = {},
        onToggleCollection = { _, _ -> },
        onImport = {},
        onDismissDialog = {},
        onDone = {},
    )
}

internal val corruptedBackupPreviewContent = @Composable {
    // Unlike the unsupported-version preview, this Error passes only a message id, so
    // backupVersion and appVersion keep whatever defaults DialogState.Error declares.
    val previewUiState = ImportBackupUiState(
        dialogState = DialogState.Error(
            messageResId = R.string.import_error_corrupted_backup,
        ),
    )
    ImportBackupContent(
        uiState = previewUiState,
        canRestoreAutoBackup = false,
        onSelectBackupFile = {},
        onRestoreAutoBackup = {},
        onToggleCollection = { _, _ -> },
        onImport = {},
        onDismissDialog = {},
        onDone = {},
    )
}

internal val successPreviewContent = @Composable {
    // DialogState.Success takes no arguments; every other field of the state stays at its default.
    val previewUiState = ImportBackupUiState(
        dialogState = DialogState.Success,
    )
    ImportBackupContent(
        uiState = previewUiState,
        canRestoreAutoBackup = false,
        onSelectBackupFile = {},
        onRestoreAutoBackup = {},
        onToggleCollection = { _, _ -> },
        onImport = {},
        onDismissDialog = {},
        onDone = {},
    )
}

/**
 * Same content as errorOkButtonContent; the two are separate values, so changing one leaves the
 * other untouched.
 */
internal val successOkButtonContent: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.action_ok))
}

internal val errorOkButtonContent: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.action_ok))
}

/**
 * Has no RowScope receiver, unlike the button contents, so it fits a plain composable slot such as
 * a dialog title.
 */
internal val errorDialogTitle = @Composable {
    Text(stringResource(R.string.error_title))
}

internal val completedDialogTitle = @Composable {
    Text(stringResource(R.string.import_completed_title))
}
