/*
 * Shows the rows and columns of the table named by tableName, read from a view model that DI
 * creates for that name. The screen collects the view model's uiState and picks one of three
 * views: a loading indicator, an empty message, or a lazy list with a header row followed by one
 * row per data record. The header and every data row share a single horizontal ScrollState, so all
 * of them scroll sideways together. Tapping a cell stores its column name and value in local
 * state, which opens a dialog showing the full text.
 */
package com.ixvebex.collections.debug.presentation.screens

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.ixvebex.collections.core.components.AppDialog
import com.ixvebex.collections.core.components.BasicTopAppBar
import com.ixvebex.collections.core.components.EmptyState
import com.ixvebex.collections.core.components.LoadingIndicator
import com.ixvebex.collections.core.di.DI
import com.ixvebex.collections.core.navigation.LocalNavBackStackStore
import com.ixvebex.collections.debug.data.repository.TableRow
import com.ixvebex.collections.debug.presentation.viewmodel.DebugTableViewModel

/**
 * Debug Table Screen - Displays table rows with formatting
 * Shows column data in a readable table format
 */
@Composable
fun DebugTableScreen(
    tableName: String
) {
    val nav = LocalNavBackStackStore.current
    // Without a key, viewModel returns the instance already held by the current
    // ViewModelStoreOwner, so the factory and the tableName it captures are used only when that
    // instance is first created.
    val viewModel: DebugTableViewModel = viewModel {
        DI.provideDebugTableViewModel(tableName)
    }
    
    // collectAsState recomposes the screen each time the view model emits a new state.
    val uiState by viewModel.uiState.collectAsState()
    // The header and every data row apply horizontalScroll to this same state. Scrolling any one
    // of them moves all of them, and because every cell is a fixed 120dp wide, each cell stays
    // under its column header.
    val horizontalScrollState = rememberScrollState()
    
    // Dialog state for cell text preview
    var showTextDialog by remember { mutableStateOf(false) }
    // Holds the tapped cell's value. The click handler stores the text "NULL" here when the value
    // is null.
    var dialogText by remember { mutableStateOf("") }
    var dialogColumnName by remember { mutableStateOf("") }
    
    Scaffold(
        topBar = {
            BasicTopAppBar(
                title = "Table: $tableName",
                showBackButton = true,
                onBackClick = { nav.navigateBack() }
            )
        }
    ) { paddingValues ->
        when {
            // The branches are checked in order, so loading wins: while isLoading is true the
            // indicator is shown even if rows from an earlier state are present.
            uiState.isLoading -> {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(paddingValues),
                    contentAlignment = Alignment.Center
                ) {
                    LoadingIndicator()
                }
            }
            
            // With no rows, only the empty message is shown, so the header is not drawn even when
            // the column list is known.
            uiState.rows.isEmpty() -> {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(paddingValues),
                    contentAlignment = Alignment.Center
                ) {
                    EmptyState(message = "No data in table")
                }
            }
            
            else -> {
                // The header is the first item of this list, so it scrolls off vertically with the
                // data rather than staying pinned. Rows are keyed by position because items is
                // called without a key.
                LazyColumn(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(paddingValues),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(4.dp)
                ) {
                    // Header Row
                    if (uiState.columns.isNotEmpty()) {
                        item {
                            TableHeaderRow(
                                columns = uiState.columns,
                                scrollState = horizontalScrollState
                            )
                        }
                    }
                    
                    // Data Rows
                    items(uiState.rows) { row ->
                        TableDataRow(
                            row = row,
                            columns = uiState.columns,
                            scrollState = horizontalScrollState,
                            onCellClick = { colName, colValue ->
                                dialogColumnName = colName
                                dialogText = colValue ?: "NULL"
                                showTextDialog = true
                            }
                        )
                    }
                }
            }
        }
        
        // Text Preview Dialog
        if (showTextDialog) {
            // The dialog is placed after the when block, so it draws over whichever branch is
            // showing. Both dismissing the dialog and pressing the button set showTextDialog back
            // to false.
            AppDialog(
                onDismissRequest = { showTextDialog = false },
                confirmButton = {
                    TextButton(onClick = { showTextDialog = false }) {
                        // Done button
                    }
                },
                title = {
                    Text(dialogColumnName, style = MaterialTheme.typography.titleMedium)
                },
                text = {
                    Text(dialogText, style = MaterialTheme.typography.bodyMedium)
                }
            )
        }
    }
}

/**
 * Table header row showing column names
 */
@Composable
private fun TableHeaderRow(
    columns: List<String>,
    scrollState: ScrollState,
    modifier: Modifier = Modifier
) {
    // Uses the same 8dp padding and 8dp spacing as TableDataRow. If these values differ, header
    // cells drift out of line with data cells.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .horizontalScroll(scrollState)
            .background(MaterialTheme.colorScheme.surfaceVariant)
            .padding(8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Header text is bold and limited to two lines; longer names end in an ellipsis.
        columns.forEach { column ->
            Box(
                modifier = Modifier
                    .width(120.dp)
                    .border(1.dp, MaterialTheme.colorScheme.outline)
                    .background(MaterialTheme.colorScheme.surface)
                    .padding(8.dp),
                contentAlignment = Alignment.TopStart
            ) {
                Text(
                    text = column,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.bodyMedium.copy(
                        fontWeight = FontWeight.Bold
                    ),
                    color = MaterialTheme.colorScheme.onSurface
                )
            }
        }
    }
}

/**
 * Table data row showing cell values
 */
@Composable
private fun TableDataRow(
    row: TableRow,
    columns: List<String>,
    scrollState: ScrollState,
    onCellClick: (String, String?) -> Unit,
    modifier: Modifier = Modifier
) {
    // Padding and spacing must match TableHeaderRow so columns stay aligned. This row has no
    // surfaceVariant background, which sets it apart from the header.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .horizontalScroll(scrollState)
            .padding(8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Cells follow the header's column list, not the row map, so the cell order always matches
        // the header. A column missing from the map gets a null value.
        columns.forEach { column ->
            val value = row.columns[column]
            // A missing key looks the same as a null value. For example, with columns [id, name]
            // and a row map of {id: "1"}, the cells show "1" and "NULL".
            val displayValue = value ?: "NULL"
            
            // The click passes the raw value rather than displayValue, so the handler receives
            // null and turns it into "NULL" itself.
            Box(
                modifier = Modifier
                    .width(120.dp)
                    .border(1.dp, MaterialTheme.colorScheme.outline)
                    .background(MaterialTheme.colorScheme.surface)
                    .clickable { onCellClick(column, value) }
                    .padding(8.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // Text is cut to three lines with an ellipsis, so the dialog is the only place the
                // full value can be read. Null cells use onSurfaceVariant so they look dimmer than
                // real values.
                Text(
                    text = displayValue,
                    maxLines = 3,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.bodySmall,
                    color = if (value == null) 
                        MaterialTheme.colorScheme.onSurfaceVariant
                    else 
                        MaterialTheme.colorScheme.onSurface
                )
            }
        }
    }
}
