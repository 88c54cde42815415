/*
 * Shows a screen where the user ticks collections and exports them to a backup file. The screen
 * composable gets its ViewModel, collects its UI state, and passes that state with callbacks into
 * a stateless content composable, so the previews can drive the same layout with fixed states.
 * One-time ViewModel events either open a save-location picker through an activity launcher or
 * show a toast. The picker's chosen Uri goes back to the ViewModel. The exporting dialog, success
 * bottom sheet and error dialog are drawn after the main layout, each controlled by its own state
 * field.
 */
package com.ixvebex.collections.ui.backup.export

import android.app.Activity.RESULT_OK
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.ixvebex.collections.R
import com.ixvebex.collections.core.components.AppDialog
import com.ixvebex.collections.core.components.BasicTopAppBar
import com.ixvebex.collections.core.data.analytics.AppAnalytics
import com.ixvebex.collections.core.data.model.Collection
import com.ixvebex.collections.core.di.DI
import com.ixvebex.collections.core.navigation.LocalNavBackStackStore
import com.ixvebex.collections.core.theme.AppTheme
import com.ixvebex.collections.ui.backup.export.components.BackupSuccessBottomSheet
import java.io.File

/**
 * Screen for selecting collections and exporting them to a backup file.
 */
@Composable
internal fun ExportBackupScreen() {
    val store = LocalNavBackStackStore.current
    // The factory's initializer runs only when the current ViewModelStoreOwner has no
    // ExportBackupViewModel yet, so the same instance survives recomposition and configuration
    // changes.
    val viewModel: ExportBackupViewModel = viewModel(
        factory = viewModelFactory {
            initializer { DI.provideExportBackupViewModel() }
        }
    )
    // Each new uiState emission triggers a recomposition with the latest state.
    val state by viewModel.uiState.collectAsState()
    val context = LocalContext.current

    // Launcher for the save location picker
    val createDocumentLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            // A result is forwarded only when it is RESULT_OK and carries a non-null data Uri. A
            // cancelled picker, or a result without a Uri, is ignored without feedback.
            result.data?.data?.let { uri ->
                viewModel.onSaveLocationSelected(uri)
            }
        }
    }

    // Collect one-time events and react.
    LaunchedEffect(Unit) {
        // LaunchedEffect(Unit) starts this collector once, when the screen enters composition, and
        // cancels it when the screen leaves.
        viewModel.events.collect { event ->
            when (event) {
                is ExportBackupEvent.LaunchSavePicker -> {
                    // The intent comes from the ViewModel. The launcher was registered above, so
                    // its result arrives in that callback and reaches onSaveLocationSelected.
                    createDocumentLauncher.launch(event.intent)
                }

                is ExportBackupEvent.ShowError -> {
                    // messageResId is an Int, so this uses the Toast.makeText overload that takes
                    // a string resource id.
                    Toast.makeText(context, event.messageResId, Toast.LENGTH_SHORT).show()
                }

                is ExportBackupEvent.ShowSuccess -> {
                    // A success event is shown the same way as an error, as a short toast built
                    // from a resource id.
                    Toast.makeText(context, event.messageResId, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    // The system back gesture and the toolbar back button both call the same navigateBack, so the
    // two paths behave the same.
    BackHandler(onBack = { store.navigateBack() })
    Scaffold(topBar = {
        BasicTopAppBar(
            title = stringResource(R.string.export_backup_title),
            showBackButton = true, onBackClick = { store.navigateBack() }
        )
    }) { paddingValues ->
        ExportBackupContent(
            state = state,
            onCollectionSelectionChanged = { id, checked ->
                viewModel.toggleCollectionSelection(id, checked)
            },
            onStartExport = {
                AppAnalytics.signal("create_backup")
                viewModel.startExport()
            },
            onDismissDialog = { viewModel.dismissDialog() },
            onDismissBottomSheet = { viewModel.dismissBottomSheet() },
            onShareClick = { viewModel.shareBackup() },
            onSaveClick = { viewModel.saveToDevice() },
            modifier = Modifier.padding(paddingValues)
        )
    }
}

/**
 * Renders only from the state it is given and reports every user action through callbacks, so it
 * keeps no state of its own beyond scroll and sheet state.
 */
@Composable
private fun ExportBackupContent(
    state: ExportBackupUiState,
    onCollectionSelectionChanged: (String, Boolean) -> Unit,
    onStartExport: () -> Unit,
    onDismissDialog: () -> Unit,
    onDismissBottomSheet: () -> Unit,
    onShareClick: () -> Unit,
    onSaveClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // While loading, a centred spinner replaces the list and the button. The overlays below are
    // still checked, so they can appear on top of the spinner.
    if (state.isLoading) {
        Column(
            modifier = modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            CircularProgressIndicator()
        }
    } else {
        // The inner column takes all height left over through weight(1f) and scrolls on its own,
        // so the export button stays pinned at the bottom however long the list is.
        Column(
            modifier = modifier
                .fillMaxSize()
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Collections selection (scrollable content area)
            Column(
                modifier = Modifier
                    .weight(1f)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                CollectionSelectionSection(
                    collections = state.collections,
                    selectedIds = state.selectedCollectionIds,
                    onCollectionSelectionChanged = onCollectionSelectionChanged
                )
            }

            // This gap keeps the last list row apart from the button. The button below is enabled
            // only when at least one collection is selected.
            Spacer(Modifier.height(16.dp))

            // Export action button (fixed at bottom)
            ExportButton(
                enabled = state.selectedCollectionIds.isNotEmpty(),
                onClick = onStartExport
            )
        }
    }

    // Export progress dialog
    if (state.isExporting) {
        // The exporting dialog is drawn over whatever branch was rendered above, for as long as
        // isExporting is true.
        ExportingDialogContent()
    }

    // Success bottom sheet (shown after backup is created)
    if (state.showSuccessBottomSheet && state.exportedFileUri != null) {
        // With skipPartiallyExpanded = true, the sheet opens straight to its full height.
        val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

        // The sheet is shown only when both the flag and exportedFileUri are set. A null path
        // falls back to "", and File.name keeps only the last path segment, so
        // "/data/backups/b.zip" becomes "b.zip".
        val fileName = File(state.exportedFilePath ?: "").name
        // The count is the size of the current selection, not a figure read back from the written
        // file.
        val collectionCount = state.selectedCollectionIds.size

        BackupSuccessBottomSheet(
            onDismissRequest = onDismissBottomSheet,
            sheetState = sheetState,
            fileName = fileName,
            collectionCount = collectionCount,
            onShareClick = onShareClick,
            onSaveClick = onSaveClick
        )
    }

    // Error dialog
    val dialogState = state.dialogState
    // The when covers both DialogState cases. Error shows the dialog and Hidden draws nothing.
    when (dialogState) {
        is DialogState.Error -> {
            ErrorDialogContent(
                messageResId = dialogState.messageResId,
                onDismiss = onDismissDialog
            )
        }

        DialogState.Hidden ->
            Unit
    }
}

/**
 * Lays out a title followed by one checkbox row per collection, in list order. Ids in selectedIds
 * that match no collection have no effect.
 */
@Composable
private fun CollectionSelectionSection(
    collections: List<Collection>,
    selectedIds: Set<String>,
    onCollectionSelectionChanged: (String, Boolean) -> Unit
) {
    Text(
        text = stringResource(R.string.export_select_collections),
        modifier = Modifier.padding(bottom = 8.dp),
        style = MaterialTheme.typography.titleMedium
    )
    collections.forEach { collection ->
        val isSelected = selectedIds.contains(collection.id)
        CollectionCheckboxItem(
            collection = collection,
            isSelected = isSelected,
            onCheckedChange = { checked ->
                onCollectionSelectionChanged(collection.id, checked)
            }
        )
    }
}

/**
 * Both the row's clickable and the Checkbox report to the same callback. The row passes the
 * negated current value, and the Checkbox passes its new value, so both give the same result.
 */
@Composable
private fun CollectionCheckboxItem(
    collection: Collection,
    isSelected: Boolean,
    onCheckedChange: (Boolean) -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onCheckedChange(!isSelected) }
            .padding(vertical = 8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Checkbox(checked = isSelected, onCheckedChange = onCheckedChange)
        Spacer(Modifier.width(12.dp))
        // The emoji and its spacer appear only when emoji is non-null. Collections without one
        // show their name right after the checkbox gap.
        collection.emoji?.let { emoji ->
            Text(
                text = emoji,
                style = MaterialTheme.typography.titleMedium
            )
            Spacer(Modifier.width(8.dp))
        }
        Column(
            modifier = Modifier
                .weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = collection.name,
                style = MaterialTheme.typography.bodyLarge
            )
            // The count is converted with toInt() and passed twice. The first use picks the plural
            // form and the second fills the format argument, so 1 selects the singular text and 5
            // the plural one.
            val itemCount = collection.itemCount.toInt()
            Text(
                text = pluralStringResource(
                    R.plurals.collection_items_count,
                    itemCount,
                    itemCount
                ),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
    }
}

/**
 * A full-width button that reuses the screen title as its label. Only the enabled flag changes
 * between states.
 */
@Composable
private fun ExportButton(enabled: Boolean, onClick: () -> Unit) {
    Button(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        enabled = enabled
    ) {
        Text(text = stringResource(R.string.export_backup_title))
    }
}

/**
 * Shows a spinner as the dialog body with an empty confirm slot. Its dismiss request does nothing,
 * so the dialog stays until isExporting turns false.
 */
@Composable
private fun ExportingDialogContent() {
    // The dialog cannot be dismissed while the export is running
    AppDialog(
        onDismissRequest = {},
        confirmButton = {},
        title = { Text(stringResource(R.string.export_backup_progress)) },
        text = { CircularProgressIndicator() }
    )
}

/**
 * Both a dismiss request and the OK button call onDismiss, which the screen routes to the
 * ViewModel's dismissDialog.
 */
@Composable
private fun ErrorDialogContent(messageResId: Int, onDismiss: () -> Unit) {
    // The error dialog shows only the title, the message and the OK button.
    AppDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.error_title)) },
        text = { Text(stringResource(messageResId)) },
        confirmButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.action_ok)) } }
    )
}

/**
 * Each preview feeds a fixed state from PreviewExportBackupData into ExportBackupContent with
 * no-op callbacks. This avoids the ViewModel, DI and the activity launcher.
 */
@Preview
@Composable
private fun ExportBackupScreenPreview() {
    AppTheme {
        ExportBackupContent(
            state = PreviewExportBackupData.PreviewUiState,
            onCollectionSelectionChanged = { _, _ -> },
            onStartExport = {},
            onDismissDialog = {},
            onDismissBottomSheet = {},
            onShareClick = {},
            onSaveClick = {}
        )
    }
}

/**
 * Renders the loading branch, where only the spinner fills the content area.
 */
@Preview
@Composable
private fun ExportBackupScreenLoadingPreview() {
    AppTheme {
        ExportBackupContent(
            state = PreviewExportBackupData.LoadingUiState,
            onCollectionSelectionChanged = { _, _ -> },
            onStartExport = {},
            onDismissDialog = {},
            onDismissBottomSheet = {},
            onShareClick = {},
            onSaveClick = {}
        )
    }
}

/**
 * Renders a state with nothing selected, so the export button appears disabled.
 */
@Preview
@Composable
private fun ExportBackupScreenNoSelectionPreview() {
    AppTheme {
        ExportBackupContent(
            state = PreviewExportBackupData.NoSelectionUiState,
            onCollectionSelectionChanged = { _, _ -> },
            onStartExport = {},
            onDismissDialog = {},
            onDismissBottomSheet = {},
            onShareClick = {},
            onSaveClick = {}
        )
    }
}

/**
 * Renders the error dialog over the normal content for a DialogState.Error state.
 */
@Preview
@Composable
private fun ExportBackupScreenErrorDialogPreview() {
    AppTheme {
        ExportBackupContent(
            state = PreviewExportBackupData.ErrorDialogState,
            onCollectionSelectionChanged = { _, _ -> },
            onStartExport = {},
            onDismissDialog = {},
            onDismissBottomSheet = {},
            onShareClick = {},
            onSaveClick = {}
        )
    }
}

/**
 * Renders the non-dismissable exporting dialog over the content.
 */
@Preview
@Composable
private fun ExportBackupScreenExportingPreview() {
    AppTheme {
        ExportBackupContent(
            state = PreviewExportBackupData.ExportingUiState,
            onCollectionSelectionChanged = { _, _ -> },
            onStartExport = {},
            onDismissDialog = {},
            onDismissBottomSheet = {},
            onShareClick = {},
            onSaveClick = {}
        )
    }
}

/**
 * Renders the success bottom sheet, which appears only if the state sets both the flag and
 * exportedFileUri.
 */
@Preview
@Composable
private fun ExportBackupScreenSuccessBottomSheetPreview() {
    AppTheme {
        ExportBackupContent(
            state =
                PreviewExportBackupData.SuccessBottomSheetUiState,
            onCollectionSelectionChanged = { _, _ -> },
            onStartExport = {},
            onDismissDialog = {},
            onDismissBottomSheet = {},
            onShareClick = {},
            onSaveClick = {}
        )
    }
}
