/*
 * Builds the export-to-spreadsheet screen for one collection: the user picks which fields go into
 * the file, orders them by dragging, and starts the export. ExportScreen gets an ExportViewModel
 * from DI, reads its uiState, and hands plain callbacks to ExportContent. ExportContent,
 * ExportFieldsContent and ExportFieldsList only draw what they receive. One-off ViewModel events
 * show toasts or open a save picker, whose chosen URI goes back to the ViewModel. While an export
 * runs, a progress dialog is drawn on top, and a success bottom sheet follows when a result is
 * ready.
 */
package com.ixvebex.collections.ui.export

import android.app.Activity
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.ixvebex.collections.R
import com.ixvebex.collections.core.components.AppBackPressHandler
import com.ixvebex.collections.core.components.AppDialog
import com.ixvebex.collections.core.components.BasicTopAppBar
import com.ixvebex.collections.core.components.EmptyState
import com.ixvebex.collections.core.components.LoadingIndicator
import com.ixvebex.collections.core.data.analytics.AppAnalytics
import com.ixvebex.collections.core.di.DI
import com.ixvebex.collections.ui.export.components.ExportFieldItem
import com.ixvebex.collections.ui.export.components.ExportSuccessBottomSheet
import java.io.File
import sh.calvin.reorderable.ReorderableItem
import sh.calvin.reorderable.rememberReorderableLazyListState

@Composable
fun ExportScreen(
    collectionId: String,
    collectionName: String,
    onBackClick: () -> Unit
) {
    // The initializer runs only when the ViewModel store has no ExportViewModel yet, so
    // recompositions and configuration changes reuse the same instance with its export state.
    val viewModel = viewModel<ExportViewModel> {
        DI.provideExportViewModel(collectionId, collectionName)
    }

    // Each new state from the ViewModel triggers recomposition, which drives every branch below:
    // loading, the field list, the progress dialog and the bottom sheet.
    val uiState by viewModel.uiState.collectAsState()
    val context = LocalContext.current

    // The launcher is registered during composition so the picker result can come back to this
    // screen. A cancelled picker or a missing URI is silently ignored.
    val saveFileLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // The inner data is the URI of the place the user chose to save to.
            result.data?.data?.let { uri ->
                viewModel.onSaveLocationSelected(uri)
            }
        }
    }

    // Collect events from ViewModel
    LaunchedEffect(Unit) {
        // The effect is keyed on Unit, so it starts once when the screen enters composition and is
        // cancelled when it leaves. Events sent while the screen is not shown are not handled
        // here. The lambda keeps the context and launcher from the first composition.
        viewModel.events.collect { event ->
            when (event) {
                is ExportEvent.ShowError -> {
                    Toast.makeText(context, event.message, Toast.LENGTH_SHORT).show()
                }
                is ExportEvent.ShowSuccess -> {
                    Toast.makeText(context, event.message, Toast.LENGTH_SHORT).show()
                }
                is ExportEvent.LaunchSavePicker -> {
                    // The ViewModel builds the save intent, and this line only starts it so the
                    // result comes back through saveFileLauncher.
                    saveFileLauncher.launch(event.intent)
                }
            }
        }
    }

    // Handle back press
    AppBackPressHandler(enabled = true, onBack = onBackClick)

    // Both export and bottom-sheet actions go straight to ViewModel methods, and the analytics
    // signal is sent before the export starts. The dialog and sheet below are drawn after this
    // content, so they appear over it.
    ExportContent(
        uiState = uiState,
        onBackClick = onBackClick,
        onToggleFieldSelection = viewModel::toggleFieldSelection,
        onReorderFields = { from, to -> viewModel.reorderFields(from, to) },
        onExportClick = {
            AppAnalytics.signal("export_to_excel")
            viewModel.exportCollection()
        },
        onOpenClick = viewModel::openExcelFile,
        onShareClick = viewModel::shareExcelFile,
        onSaveClick = viewModel::saveToDevice,
        onDismissBottomSheet = viewModel::dismissBottomSheet
    )

    // Export progress dialog
    if (uiState.isExporting && uiState.exportProgress != null) {
        val progress = uiState.exportProgress
        // The fraction of items done, for example 30 of 120 gives 0.25. When the total is zero,
        // the else branch returns 0f and no division by zero happens.
        val progressPercent = if ((progress?.totalItems ?: 0) > 0) {
            (progress?.processedItems ?: 0).toFloat() / (progress?.totalItems ?: 1).toFloat()
        } else {
            0f
        }

        // The dismiss request and confirm button are empty, so the user cannot close the dialog.
        // It goes away only when uiState stops reporting isExporting or the progress becomes null.
        AppDialog(
            onDismissRequest = {}, // Can't dismiss during export
            title = { Text(stringResource(R.string.export_to_excel)) },
            content = {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    LinearProgressIndicator(
                        progress = { progressPercent },
                        modifier = Modifier.fillMaxWidth()
                    )
                    // Shows the same counts as the bar as whole numbers, formatted by the
                    // export_progress string resource.
                    Text(
                        text = stringResource(
                            R.string.export_progress,
                            progress?.processedItems ?: 0,
                            progress?.totalItems ?: 0
                        ),
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
            },
            confirmButton = {}
        )
    }

    // Success bottom sheet
    if (uiState.showSuccessBottomSheet && uiState.exportResult != null) {
        // Skipping the partial state makes the sheet open fully expanded. The state is remembered
        // only while this branch is shown, so each new success starts with a fresh sheet state.
        val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        val exportResult = uiState.exportResult
        // Only the last path segment is shown, so a path such as /files/exports/list.xlsx is
        // displayed as list.xlsx.
        val fileName = File(exportResult?.filePath ?: "").name
        // A null result cannot reach here because of the check above, so the zero fallback only
        // satisfies the nullable type.
        val itemCount = exportResult?.itemCount ?: 0

        ExportSuccessBottomSheet(
            onDismiss = viewModel::dismissBottomSheet,
            sheetState = sheetState,
            fileName = fileName,
            itemCount = itemCount,
            onOpenClick = viewModel::openExcelFile,
            onShareClick = viewModel::shareExcelFile,
            onSaveClick = viewModel::saveToDevice
        )
    }
}

@Composable
private fun ExportContent(
    uiState: ExportUiState,
    onBackClick: () -> Unit,
    onToggleFieldSelection: (String) -> Unit,
    onReorderFields: (Int, Int) -> Unit,
    onExportClick: () -> Unit,
    onOpenClick: () -> Unit,
    onShareClick: () -> Unit,
    onSaveClick: () -> Unit,
    onDismissBottomSheet: () -> Unit,
    modifier: Modifier = Modifier
) {
    // One pinned scroll behavior is shared by the top bar and the field list through nestedScroll,
    // so the bar reacts to list scrolling without collapsing.
    val topAppBarScrollBehavior = TopAppBarDefaults.pinnedScrollBehavior()
    Scaffold(
        modifier = modifier.fillMaxSize(),
        topBar = {
            BasicTopAppBar(
                title = stringResource(R.string.export_to_excel),
                showBackButton = true,
                onBackClick = onBackClick,
                scrollBehavior = topAppBarScrollBehavior
            )
        },
    ) { paddingValues ->
        when {
            // Loading is checked first, so the empty-state message appears only after fields have
            // loaded and the list is really empty.
            uiState.isLoading -> {
                LoadingIndicator(modifier = Modifier.fillMaxSize())
            }

            uiState.fields.isEmpty() -> {
                EmptyState(
                    stringResource(R.string.no_fields_configured),
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(paddingValues)
                )
            }

            else -> {
                ExportFieldsContent(
                    fields = uiState.fields,
                    hasSelection = uiState.hasSelection,
                    onToggleFieldSelection = onToggleFieldSelection,
                    onReorderFields = onReorderFields,
                    onExportClick = onExportClick,
                    scrollBehavior = topAppBarScrollBehavior,
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(paddingValues)
                )
            }
        }
    }
}

@Composable
private fun ExportFieldsContent(
    fields: List<ExportFieldMapping>,
    hasSelection: Boolean,
    onToggleFieldSelection: (String) -> Unit,
    onReorderFields: (Int, Int) -> Unit,
    onExportClick: () -> Unit,
    scrollBehavior: TopAppBarScrollBehavior,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier
            .padding(16.dp)
    ) {
        Text(
            text = stringResource(R.string.export_description),
            modifier = Modifier.padding(bottom = 16.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.titleMedium
        )

        // The weight makes the list take all height left in the column, so the export button stays
        // pinned at the bottom however long the list grows.
        ExportFieldsList(
            fields = fields,
            onToggleFieldSelection = onToggleFieldSelection,
            onReorderFields = onReorderFields,
            scrollBehavior = scrollBehavior,
            modifier = Modifier.weight(1f)
        )

        Spacer(modifier = Modifier.height(16.dp))

        // Export is disabled until at least one field is selected, as reported by hasSelection.
        Button(
            onClick = onExportClick,
            modifier = Modifier.fillMaxWidth(),
            enabled = hasSelection
        ) {
            Text(stringResource(R.string.export_button))
        }
    }
}

@Composable
private fun ExportFieldsList(
    fields: List<ExportFieldMapping>,
    onToggleFieldSelection: (String) -> Unit,
    onReorderFields: (Int, Int) -> Unit,
    scrollBehavior: TopAppBarScrollBehavior,
    modifier: Modifier = Modifier
) {
    val lazyListState = rememberLazyListState()
    // The divider is drawn inside the same lazy item as its field, so each lazy index equals the
    // field's position in the list. The from and to indices therefore map directly onto positions
    // in fields.
    val reorderableLazyListState = rememberReorderableLazyListState(lazyListState) { from, to ->
        onReorderFields(from.index, to.index)
    }
    LazyColumn(
        state = lazyListState,
        modifier = modifier
            .nestedScroll(scrollBehavior.nestedScrollConnection)
    ) {
        items(
            count = fields.size,
            key = { index -> fields[index].fieldId },
            contentType = { null }
        ) { index ->
            val field = fields[index]
            ReorderableItem(
                state = reorderableLazyListState,
                key = field.fieldId
            ) { isDragging ->
                ExportFieldItem(
                    state = this,
                    fieldName = field.label,
                    fieldType = field.fieldType,
                    isSelected = field.isSelected,
                    isFolderField = field.isFolderField,
                    onClick = { onToggleFieldSelection(field.fieldId) },
                    isDragging = isDragging
                )
            }
            // A divider is drawn after every row except the last one, so no line appears under the
            // final field.
            if (field != fields.last()) {
                HorizontalDivider(
                    modifier = Modifier.padding(horizontal = 16.dp),
                    thickness = 0.5.dp,
                    color = MaterialTheme.colorScheme.outlineVariant
                )
            }
        }
    }
}
