/*
 * Runs the import flow for one collection. ImportScreen gets the import view model, turns its
 * one-off events into navigation, toasts and an email intent, and passes its state and handlers
 * down to ImportContent. ImportContent keeps no state of its own: it shows the step that
 * state.step names, plus an error report dialog when dialogState asks for one. User actions go
 * back up as callbacks into the view model, and each new uiState value recomposes the screen. The
 * system back press, the top bar back button and the completed step's Done button all go through
 * the same view model handler.
 */
package com.ixvebex.collections.ui.import_

import android.content.ActivityNotFoundException
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import com.ixvebex.collections.R
import com.ixvebex.collections.core.components.AppBackPressHandler
import com.ixvebex.collections.core.components.AppDialog
import com.ixvebex.collections.core.components.BasicTopAppBar
import com.ixvebex.collections.core.components.LoadingIndicator
import com.ixvebex.collections.core.data.analytics.AppAnalytics
import com.ixvebex.collections.core.di.DI
import com.ixvebex.collections.core.import_.mapping.MappingTarget
import com.ixvebex.collections.core.import_.report.ErrorReport
import com.ixvebex.collections.ui.import_.steps.ColumnMappingStep
import com.ixvebex.collections.ui.import_.steps.CompletedStep
import com.ixvebex.collections.ui.import_.steps.FileSelectionStep
import com.ixvebex.collections.ui.import_.steps.ImportingStep

@Composable
fun ImportScreen(
    collectionId: String,
    collectionName: String,
    onBackClick: () -> Unit,
) {
    // The factory lambda runs only when no view model for this owner exists yet, so the DI call
    // happens once and later recompositions reuse the same instance.
    val viewModel = viewModel { DI.provideImportViewModel(collectionId, collectionName) }
    // Each new uiState value recomposes the screen, and state always holds the latest snapshot.
    val state by viewModel.uiState.collectAsState()
    val context = LocalContext.current

    // Keyed on Unit, the collector starts once when the screen enters composition and runs until
    // it leaves, so events are handled one at a time in the order they are emitted.
    LaunchedEffect(Unit) {
        viewModel.events.collect { event ->
            when (event) {
                ImportEvent.NavigateBack -> onBackClick()
                // Completion needs no side effect here, because the COMPLETED step is shown from
                // state.step.
                ImportEvent.ImportCompleted -> {}
                is ImportEvent.ShowError -> {
                    // Format arguments are spread into the vararg overload of getString. For
                    // example, a message with one placeholder and one item in formatArgs gets that
                    // item filled in. An empty list takes the plain lookup instead.
                    val message = if (event.formatArgs.isNotEmpty()) context.getString(event.messageResId, *event.formatArgs.toTypedArray())
                    else context.getString(event.messageResId)
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show()
                }
                is ImportEvent.SendErrorReportEmail -> {
                    // Without an email app there is nothing to start: a toast says so instead.
                    try {
                        context.startActivity(event.intent)
                    } catch (e: ActivityNotFoundException) {
                        Toast.makeText(context, R.string.error_generic, Toast.LENGTH_LONG).show()
                    }
                }
            }
        }
    }

    // The same handler instance goes to the system back press handler, the top bar and the Done
    // button. The view model receives onBackClick and decides whether to call it, rather than the
    // screen navigating directly.
    val handleBack = remember(viewModel, onBackClick) { { viewModel.onBack(onBackClick) } }
    AppBackPressHandler(enabled = true, onBack = handleBack)

    // Each callback is remembered against viewModel, so the lambdas passed down keep their
    // identity across recompositions. onStartImport records the analytics signal before it starts
    // the import.
    ImportContent(
        state = state,
        onFileSelected = remember(viewModel) { viewModel::onFileSelected },
        onUpdateColumnMapping = remember(viewModel) { viewModel::onUpdateColumnMapping },
        onStartImport = remember(viewModel) { { AppAnalytics.signal("import_from_excel"); viewModel.onStartImport() } },
        onCancelImport = remember(viewModel) { viewModel::onCancelImport },
        onViewErrorReport = remember(viewModel) { viewModel::onViewErrorReport },
        onSendErrorReportEmail = remember(viewModel) { viewModel::onSendErrorReportEmail },
        onDismissDialog = remember(viewModel) { viewModel::onDismissDialog },
        onBack = handleBack,
    )
}

@Composable
private fun ImportContent(
    state: ImportUiState,
    onFileSelected: (Uri) -> Unit,
    onUpdateColumnMapping: (String, MappingTarget) -> Unit,
    onStartImport: () -> Unit,
    onCancelImport: () -> Unit,
    onViewErrorReport: () -> Unit,
    onSendErrorReportEmail: () -> Unit,
    onDismissDialog: () -> Unit,
    onBack: () -> Unit,
) {
    Scaffold(
        topBar = {
            BasicTopAppBar(
                title = stringResource(R.string.import_from_excel),
                showBackButton = true,
                onBackClick = onBack,
            )
        },
    ) { innerPadding ->
        Box(modifier = Modifier.fillMaxSize().padding(innerPadding)) {
            // The when covers all five steps, so each state shows exactly one body, and each step
            // gets only the fields it reads.
            when (state.step) {
                ImportStep.FILE_SELECTION -> FileSelectionStep(
                    onFileSelected = onFileSelected,
                )
                ImportStep.LOADING -> LoadingIndicator()
                ImportStep.MAPPING -> ColumnMappingStep(
                    metadata = state.metadata,
                    columnMapping = state.columnMapping,
                    availableFields = state.availableFields,
                    onUpdateColumnMapping = onUpdateColumnMapping,
                    onStartImport = onStartImport,
                )
                ImportStep.IMPORTING -> ImportingStep(
                    progress = state.importProgress,
                    isCancelled = state.isCancelled,
                    onCancel = onCancelImport,
                )
                // Done reuses the back handler, so leaving after completion also goes through
                // viewModel.onBack. hasErrorReport is true only when errorReport is non-null.
                ImportStep.COMPLETED -> CompletedStep(
                    result = state.importResult,
                    hasErrorReport = state.errorReport != null,
                    onViewErrorReport = onViewErrorReport,
                    onDone = onBack,
                )
            }
        }

        // Error report dialog overlay
        when (val dialogState = state.dialogState) {
            is DialogState.ErrorReport -> ErrorReportDialog(
                report = dialogState.report,
                onSendEmail = onSendErrorReportEmail,
                onDismiss = onDismissDialog,
            )
            // Hidden draws nothing. The dialog is composed after the step box, so when it is shown
            // it sits over whichever step is current.
            DialogState.Hidden -> {}
        }
    }
}

@Composable
private fun ErrorReportDialog(
    report: ErrorReport,
    onSendEmail: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Tapping outside and pressing Close both call onDismiss. The confirm button asks the view
    // model to send the report by email.
    AppDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onSendEmail) {
                Text(stringResource(R.string.send_error_report_email))
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text(stringResource(R.string.close))
            }
        },
        title = { Text(stringResource(R.string.error_report_title)) },
        text = {
            LazyColumn {
                // Rows are addressed by index, so the divider check below can compare each row's
                // position with the list size.
                items(report.errors.size) { index ->
                    val error = report.errors[index]
                    // Each row shows the failing row index through a format string as the
                    // headline, with the error message beneath it.
                    ListItem(
                        headlineContent = {
                            Text(
                                text = stringResource(R.string.error_row_format, error.rowIndex),
                                style = MaterialTheme.typography.titleSmall,
                            )
                        },
                        supportingContent = {
                            Text(
                                text = error.message,
                                style = MaterialTheme.typography.bodySmall,
                            )
                        },
                    )
                    // Dividers go only between rows. With three errors, indices 0 and 1 get one
                    // and index 2 does not. An empty error list shows no rows at all.
                    if (index < report.errors.size - 1) {
                        HorizontalDivider()
                    }
                }
            }
        },
    )
}
