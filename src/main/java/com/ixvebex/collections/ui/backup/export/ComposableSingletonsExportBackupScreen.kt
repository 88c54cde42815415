/*
 * Stores ready-made composable lambdas as fields of a single object, so each label, the progress
 * block and each sample rendering of the export-backup screen exists as one shared instance. The
 * short lambdas resolve their string resources when they compose. The longer ones each build an
 * ExportBackupUiState from fixed sample collections and pass it to ExportBackupContent with
 * callbacks that do nothing. The samples differ only in the state fields they set. No lambda keeps
 * state of its own, so each one renders the same way every time it composes.
 */
package com.ixvebex.collections.ui.backup.export

import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ixvebex.collections.R

/**
 * Holder for composable lambda instances used by Compose Preview and internal content.
 */
object ComposableSingletonsExportBackupScreen {

    /**
     * The RowScope receiver lets this lambda fill slots whose content runs inside a row, such as
     * the content of a Material3 Button.
     */
    internal val buttonTitle: @Composable RowScope.() -> Unit = { Text(stringResource(id = R.string.export_backup_title)) }
    /**
     * Shows the same progress string as progressColumn, but alone, with no indicator and no layout
     * around it.
     */
    internal val progressText: @Composable () -> Unit = { Text(stringResource(id = R.string.export_backup_progress)) }

    /**
     * Centres a spinner above the progress text across the full width, with 16.dp between the two.
     */
    internal val progressColumn: @Composable () -> Unit = {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // No progress value is passed, so the indicator spins without end instead of showing a
            // fraction done.
            CircularProgressIndicator()
            Text(stringResource(id = R.string.export_backup_progress), style = MaterialTheme.typography.bodyMedium)
        }
    }

    /**
     * Emits nothing, so a caller can fill a required composable slot and still leave it blank.
     */
    internal val emptyLambda: @Composable () -> Unit = {}

    internal val errorTitle: @Composable () -> Unit = { Text(stringResource(id = R.string.error_title)) }
    /**
     * Like buttonTitle, this takes a RowScope receiver so it can serve as button content.
     */
    internal val okButtonText: @Composable RowScope.() -> Unit = { Text(stringResource(id = R.string.action_ok)) }

    /**
     * Both sample collections are selected and loading is off, which gives the normal list with
     * everything chosen. The callbacks ignore their arguments, so toggles and export taps change
     * nothing here.
     */
    internal val previewContent: @Composable () -> Unit = {
        val state = com.ixvebex.collections.ui.backup.export.ExportBackupUiState(
            collections = listOf(
                com.ixvebex.collections.core.data.model.Collection(
                    "1", "user1", "Books", "", "", null, "📚", 1L, 42L
                ),
                com.ixvebex.collections.core.data.model.Collection(
                    "2", "user1", "Movies", "", "", null, "🎬", 1L, 15L
                )
            ),
            isLoading = false,
            selectedIds = setOf("1", "2")
        )
        com.ixvebex.collections.ui.backup.export.ExportBackupContent(
            uiState = state,
            onCollectionToggle = { _, _ -> },
            onToggleAll = {},
            onExport = {},
            onDismissDialog = {},
            onShare = {},
            onOpenLocation = {}
        )
    }

    /**
     * Sets isLoading to true with one collection and leaves selectedIds at the state's default, to
     * show how the content renders while loading.
     */
    internal val previewLoading: @Composable () -> Unit = {
        val state = com.ixvebex.collections.ui.backup.export.ExportBackupUiState(
            collections = listOf(
                com.ixvebex.collections.core.data.model.Collection(
                    "1", "user1", "Books", "", "", null, "📚", 1L, 42L
                )
            ),
            isLoading = true
        )
        com.ixvebex.collections.ui.backup.export.ExportBackupContent(
            uiState = state,
            onCollectionToggle = { _, _ -> },
            onToggleAll = {},
            onExport = {},
            onDismissDialog = {},
            onShare = {},
            onOpenLocation = {}
        )
    }

    /**
     * Has three collections and an empty selection, the opposite case to previewContent, where
     * nothing is chosen for export.
     */
    internal val previewEmpty: @Composable () -> Unit = {
        val state = com.ixvebex.collections.ui.backup.export.ExportBackupUiState(
            collections = listOf(
                com.ixvebex.collections.core.data.model.Collection(
                    "1", "user1", "Books", "", "", null, "📚", 1L, 42L
                ),
                com.ixvebex.collections.core.data.model.Collection(
                    "2", "user1", "Movies", "", "", null, "🎬", 1L, 15L
                ),
                com.ixvebex.collections.core.data.model.Collection(
                    "3", "user1", "Games", "", "", null, "🎮", 1L, 28L
                )
            ),
            isLoading = false,
            selectedIds = emptySet()
        )
        com.ixvebex.collections.ui.backup.export.ExportBackupContent(
            uiState = state,
            onCollectionToggle = { _, _ -> },
            onToggleAll = {},
            onExport = {},
            onDismissDialog = {},
            onShare = {},
            onOpenLocation = {}
        )
    }

    /**
     * Only the dialog is set, so every other field keeps its ExportBackupUiState default. The
     * Error dialog carries the resource id of the export error message rather than resolved text.
     */
    internal val previewError: @Composable () -> Unit = {
        val state = com.ixvebex.collections.ui.backup.export.ExportBackupUiState(
            dialog = com.ixvebex.collections.ui.backup.export.DialogState.Error(R.string.export_error_message)
        )
        com.ixvebex.collections.ui.backup.export.ExportBackupContent(
            uiState = state,
            onCollectionToggle = { _, _ -> },
            onToggleAll = {},
            onExport = {},
            onDismissDialog = {},
            onShare = {},
            onOpenLocation = {}
        )
    }

    /**
     * Matches previewContent except that isSelectionMode is true, so the two show what that flag
     * changes on its own.
     */
    internal val previewSelected: @Composable () -> Unit = {
        val state = com.ixvebex.collections.ui.backup.export.ExportBackupUiState(
            collections = listOf(
                com.ixvebex.collections.core.data.model.Collection(
                    "1", "user1", "Books", "", "", null, "📚", 1L, 42L
                ),
                com.ixvebex.collections.core.data.model.Collection(
                    "2", "user1", "Movies", "", "", null, "🎬", 1L, 15L
                )
            ),
            isLoading = false,
            selectedIds = setOf("1", "2"),
            isSelectionMode = true
        )
        com.ixvebex.collections.ui.backup.export.ExportBackupContent(
            uiState = state,
            onCollectionToggle = { _, _ -> },
            onToggleAll = {},
            onExport = {},
            onDismissDialog = {},
            onShare = {},
            onOpenLocation = {}
        )
    }

    /**
     * Adds an exported Uri, a file path and showShareOptions to show the state after an export has
     * finished. Uri.parse only builds the Uri object from the string, so no file has to exist for
     * this to render.
     */
    internal val previewSuccess: @Composable () -> Unit = {
        val uri: Uri = Uri.parse("content://example/backup.zip")
        val state = com.ixvebex.collections.ui.backup.export.ExportBackupUiState(
            collections = listOf(
                com.ixvebex.collections.core.data.model.Collection(
                    "1", "user1", "Books", "", "", null, "📚", 1L, 42L
                ),
                com.ixvebex.collections.core.data.model.Collection(
                    "2", "user1", "Movies", "", "", null, "🎬", 1L, 15L
                )
            ),
            isLoading = false,
            selectedIds = setOf("1", "2"),
            exportedFileUri = uri,
            exportedFilePath = "/storage/emulated/0/Download/Collections_Backup_2025-11-18.zip",
            showShareOptions = true
        )
        com.ixvebex.collections.ui.backup.export.ExportBackupContent(
            uiState = state,
            onCollectionToggle = { _, _ -> },
            onToggleAll = {},
            onExport = {},
            onDismissDialog = {},
            onShare = {},
            onOpenLocation = {}
        )
    }
}
