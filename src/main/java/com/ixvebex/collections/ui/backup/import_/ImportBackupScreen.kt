/*
 * Runs the screen that restores collections from a backup file and connects it to its view model.
 * ImportBackupScreen collects the view model's ui state, auto-backup availability and pro flag as
 * Compose state. It passes them, with the view model's methods as callbacks, to
 * ImportBackupContent, which only renders what it is given. The document picker launcher is
 * created here and handed to a collector of the view model's events, and a picked uri goes back
 * through onFileSelected. Manifest loading, the selected collections, import progress and the
 * result dialogs all come back through uiState. Both the system back and the toolbar back navigate
 * back through the nav back stack store.
 */
package com.ixvebex.collections.ui.backup.import_

import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.ixvebex.collections.R
import com.ixvebex.collections.core.components.AppDialog
import com.ixvebex.collections.core.components.BasicTopAppBar
import com.ixvebex.collections.core.di.DI
import com.ixvebex.collections.core.navigation.LocalNavBackStackStore

/**
 * Restores collections from a backup .zip: pick the file (or the latest auto-backup), choose the
 * collections, import them as new copies.
 */
@Composable
fun ImportBackupScreen() {
    val store = LocalNavBackStackStore.current
    val viewModel = viewModel { DI.provideImportBackupViewModel() }
    val state by viewModel.uiState.collectAsState()
    val hasAutoBackup by viewModel.hasAutoBackup.collectAsState()
    val isPro by viewModel.isPro.collectAsState()

    // OpenDocument gives a null uri when the picker is cancelled, so onFileSelected is called only
    // for a file that was actually chosen.
    val filePickerLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        uri?.let(viewModel::onFileSelected)
    }
    // Keyed on viewModel, so events are collected once per view model instance, by a collector
    // that holds the launcher created just above.
    LaunchedEffect(viewModel) { viewModel.events.collect(ImportBackupScreenFilePickerCollector(filePickerLauncher)) }

    BackHandler { store.navigateBack() }
    Scaffold(topBar = {
        BasicTopAppBar(
            title = stringResource(R.string.import_backup_title),
            showBackButton = true,
            onBackClick = { store.navigateBack() },
        )
    }) { padding ->
        ImportBackupContent(
            uiState = state,
            canRestoreAutoBackup = hasAutoBackup && isPro,
            onSelectBackupFile = viewModel::pickBackupFile,
            onRestoreAutoBackup = viewModel::restoreAutoBackup,
            onToggleCollection = viewModel::toggleCollectionSelection,
            onImport = viewModel::startImport,
            onDismissDialog = viewModel::dismissDialog,
            onDone = { viewModel.dismissDialog(); store.navigateBack() },
            modifier = Modifier.padding(padding),
        )
    }
}

/**
 * Draws a fixed uiState and sends every user action out through the callbacks, holding no state of
 * its own apart from the scroll position.
 */
@Composable
internal fun ImportBackupContent(
    uiState: ImportBackupUiState,
    canRestoreAutoBackup: Boolean,
    onSelectBackupFile: () -> Unit,
    onRestoreAutoBackup: () -> Unit,
    onToggleCollection: (String, Boolean) -> Unit,
    onImport: () -> Unit,
    onDismissDialog: () -> Unit,
    onDone: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The column scrolls because one row per available collection can make it taller than the
    // screen.
    Column(
        modifier = modifier.fillMaxSize().padding(16.dp).verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(stringResource(R.string.import_backup_description), style = MaterialTheme.typography.bodyLarge)
        Button(onClick = onSelectBackupFile, modifier = Modifier.fillMaxWidth()) {
            Text(stringResource(R.string.import_select_backup_file))
        }
        if (canRestoreAutoBackup) {
            OutlinedButton(onClick = onRestoreAutoBackup, modifier = Modifier.fillMaxWidth()) {
                Text(stringResource(R.string.auto_backup_restore))
            }
        }
        if (uiState.isLoadingManifest) {
            CircularProgressIndicator(Modifier.align(Alignment.CenterHorizontally))
        }
        // The card shows only once backupInfo is set; with version 2 and 3 collections its second
        // line reads "<exportedAt> · v2 · 3".
        uiState.backupInfo?.let { info ->
            Card(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(16.dp)) {
                    Text(stringResource(R.string.backup_info_title), style = MaterialTheme.typography.titleSmall)
                    Text("${info.exportedAt} · v${info.version} · ${info.totalCollections}", style = MaterialTheme.typography.bodySmall)
                }
            }
        }
        // A row's checked state is read from selectedCollectionIds, not kept in the checkbox, so
        // it changes only after the view model updates the state.
        uiState.availableCollections.forEach { collection ->
            val selected = collection.id in uiState.selectedCollectionIds
            // Tapping anywhere on the row asks for the opposite of the current state: an unticked
            // row sends (id, true), a ticked one (id, false).
            Row(
                modifier = Modifier.fillMaxWidth().clickable { onToggleCollection(collection.id, !selected) },
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Checkbox(checked = selected, onCheckedChange = { onToggleCollection(collection.id, it) })
                Column {
                    Text(collection.name, style = MaterialTheme.typography.bodyLarge)
                    // The count goes to pluralStringResource twice, once to choose the plural form
                    // and once as the format argument, so 1 and 5 pick different wordings.
                    val itemCount = collection.itemCount.toInt()
                    Text(
                        pluralStringResource(R.plurals.collection_items_count, itemCount, itemCount),
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        }
        // With no collections listed, for example before a file is picked, the import button is
        // not composed.
        if (uiState.availableCollections.isNotEmpty()) {
            // Disabled while nothing is ticked and while an import runs, so a second import cannot
            // start on top of the first.
            Button(
                onClick = onImport,
                modifier = Modifier.fillMaxWidth(),
                enabled = uiState.selectedCollectionIds.isNotEmpty() && !uiState.isImporting,
            ) {
                Text(stringResource(R.string.import_backup_title))
            }
        }
    }

    // The empty onDismissRequest keeps the progress dialog open on back presses and outside taps
    // until isImporting turns false.
    if (uiState.isImporting) {
        AppDialog(onDismissRequest = {}, title = { Text(stringResource(R.string.import_in_progress)) }, text = { CircularProgressIndicator() })
    }
    // Drawn apart from the progress dialog; Success sends both OK and dismissal through onDone and
    // leaves the screen, while Error only clears the dialog.
    when (val dialog = uiState.dialogState) {
        DialogState.Hidden -> Unit
        DialogState.Success -> AppDialog(
            onDismissRequest = onDone,
            title = { Text(stringResource(R.string.import_completed_title)) },
            confirmButton = { TextButton(onClick = onDone) { Text(stringResource(R.string.action_ok)) } },
        )
        is DialogState.Error -> AppDialog(
            onDismissRequest = onDismissDialog,
            title = { Text(stringResource(R.string.error_title)) },
            text = {
                Column {
                    Text(stringResource(dialog.messageResId))
                    // The version detail line appears only when both versions are present; if
                    // either is null, only the message shows.
                    if (dialog.backupVersion != null && dialog.appVersion != null) {
                        Text(stringResource(R.string.import_error_unsupported_version_details, dialog.backupVersion, dialog.appVersion))
                    }
                }
            },
            confirmButton = { TextButton(onClick = onDismissDialog) { Text(stringResource(R.string.action_ok)) } },
        )
    }
}
