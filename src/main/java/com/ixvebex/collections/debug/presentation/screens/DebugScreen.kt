/*
 * Renders a debug screen that lists database tables from a DebugViewModel and offers tools for
 * printing migrations and schema, resyncing, and generating sample data. DebugScreen gets the view
 * model from DI, reads its uiState as Compose state, and collects its events in a LaunchedEffect.
 * The body picks one of three layouts from uiState: a loading indicator, an empty message, or a
 * lazy list whose first item holds the tool buttons and whose remaining items are table cards.
 * Each TableCard gets a click action built from the nav back stack store and its own TableInfo.
 * While uiState.isResyncing is true, ResyncingDialog is drawn over whichever layout is showing.
 */
package com.ixvebex.collections.debug.presentation.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.TableView
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.ixvebex.collections.core.components.AppDialog
import com.ixvebex.collections.core.components.EmptyState
import com.ixvebex.collections.core.components.LoadingIndicator
import com.ixvebex.collections.core.components.BasicTopAppBar
import com.ixvebex.collections.core.di.DI
import com.ixvebex.collections.core.navigation.LocalNavBackStackStore
import com.ixvebex.collections.debug.data.repository.TableInfo
import com.ixvebex.collections.debug.presentation.viewmodel.DebugViewModel
import com.ixvebex.collections.debug.utils.DatabaseDebugUtils

@Composable
fun DebugScreen() {
    val navStore = LocalNavBackStackStore.current
    // The factory lambda runs only when no DebugViewModel exists yet for the current
    // ViewModelStoreOwner, so DI.provideDebugViewModel is not called on each recomposition and the
    // view model's state outlives recompositions.
    val viewModel: DebugViewModel = viewModel { DI.provideDebugViewModel() }
    val uiState by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    
    // Keyed on Unit, the effect starts once when DebugScreen enters composition and is cancelled
    // when it leaves. Because collect suspends for as long as the flow is active, events are
    // handled only while this screen is composed, using the context captured at launch.
    LaunchedEffect(Unit) {
        viewModel.events.collect(DebugMessageCollector(context))
    }
    
    Scaffold(
        topBar = {
            BasicTopAppBar(
                title = "Database Tables",
                showBackButton = true,
                onBackClick = { navStore.navigateBack() }
            )
        }
    ) { paddingValues ->
        when {
            // The order of the when branches matters: isLoading is checked first, so a loading
            // state with an empty table list shows the spinner rather than the empty message.
            // Because the tool buttons live only in the else branch, an empty table list also
            // hides Resync and every generate button.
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
            uiState.tables.isEmpty() -> {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(paddingValues),
                    contentAlignment = Alignment.Center
                ) {
                    EmptyState(message = "No tables found")
                }
            }
            else -> {
                // Applying paddingValues here keeps the list below the top app bar; contentPadding
                // then adds the 16dp inset inside the scrolling area.
                LazyColumn(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(paddingValues),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // All tool controls sit in a single lazy item, so they scroll away together
                    // with the table list rather than staying pinned.
                    item {
                        Column(
                            verticalArrangement = Arrangement.spacedBy(8.dp),
                            horizontalAlignment = Alignment.Start
                        ) {
                            Text(
                                text = "Database Migration Tools",
                                style = MaterialTheme.typography.titleMedium,
                                color = MaterialTheme.colorScheme.onSurface
                            )
                            Row(
                                horizontalArrangement = Arrangement.spacedBy(8.dp),
                                verticalAlignment = Alignment.Top
                            ) {
                                // Both buttons in this row use weight(1f), so they split the row
                                // width equally whatever their label lengths.
                                Button(
                                    onClick = {
                                        DatabaseDebugUtils.printAllDatabaseMigrations()
                                    },
                                    modifier = Modifier.weight(1f)
                                ) {
                                    Text("All Migrations")
                                }
                                OutlinedButton(
                                    onClick = {
                                        DatabaseDebugUtils.printDatabaseSchema()
                                    },
                                    modifier = Modifier.weight(1f)
                                ) {
                                    Text("Schema")
                                }
                            }
                            // Disabling on isResyncing stops a second resync from being started
                            // while one is running.
                            OutlinedButton(
                                onClick = {
                                    viewModel.resync()
                                },
                                modifier = Modifier.fillMaxWidth(),
                                enabled = !uiState.isResyncing
                            ) {
                                Text("Resync")
                            }
                            Button(
                                onClick = { viewModel.generateWineData() },
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .semantics {
                                        contentDescription = ""
                                    },
                                enabled = !uiState.isGeneratingWineData
                            ) {
                                // While this flag is true the button is also disabled, so repeated
                                // taps cannot start a second wine generation. Each generate button
                                // checks only its own flag, so for example wine and T-shirt
                                // generation can both be started at the same time; this screen
                                // does not serialize them.
                                if (uiState.isGeneratingWineData) {
                                    Row(
                                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                                        verticalAlignment = Alignment.CenterVertically
                                    ) {
                                        // onPrimary is used so the spinner stays visible against
                                        // the filled button background.
                                        CircularProgressIndicator(
                                            color = MaterialTheme.colorScheme.onPrimary
                                        )
                                        Text("Generating wine collection data…")
                                    }
                                } else {
                                    Text("Generate Wine Data")
                                }
                            }
                            Button(
                                onClick = { viewModel.generateTShirtData() },
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .semantics {
                                        contentDescription = ""
                                    },
                                enabled = !uiState.isGeneratingTShirtData
                            ) {
                                // Same pattern as the wine button, driven only by
                                // isGeneratingTShirtData.
                                if (uiState.isGeneratingTShirtData) {
                                    Row(
                                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                                        verticalAlignment = Alignment.CenterVertically
                                    ) {
                                        CircularProgressIndicator(
                                            color = MaterialTheme.colorScheme.onPrimary
                                        )
                                        Text("Generating T-shirts collection data…")
                                    }
                                } else {
                                    Text("Generate T-Shirts Data")
                                }
                            }
                            Button(
                                onClick = { viewModel.generateWineTemplateData() },
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .semantics {
                                        contentDescription = ""
                                    },
                                enabled = !uiState.isGeneratingWineTemplateData
                            ) {
                                // Same pattern again, driven only by isGeneratingWineTemplateData.
                                if (uiState.isGeneratingWineTemplateData) {
                                    Row(
                                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                                        verticalAlignment = Alignment.CenterVertically
                                    ) {
                                        CircularProgressIndicator(
                                            color = MaterialTheme.colorScheme.onPrimary
                                        )
                                        Text("Generating wine template data…")
                                    }
                                } else {
                                    // The count of 30 appears only in this label; no count is
                                    // passed to generateWineTemplateData from here.
                                    Text("Generate Wine Template Data (30 items)")
                                }
                            }
                            // This note is the only pointer on screen to where the migration and
                            // schema output goes.
                            Text(
                                text = "Check Logcat with tag 'DatabaseDebug' to see output",
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant
                            )
                        }
                    }
                    item {
                        Text(
                            text = "Tables",
                            style = MaterialTheme.typography.titleSmall,
                            color = MaterialTheme.colorScheme.primary
                        )
                    }
                    // No key is given, so items are identified by position; if the table list is
                    // reordered, any per-item state follows the position, not the table.
                    items(uiState.tables) { info ->
                        TableCard(
                            info = info,
                            onClick = OpenTableAction(navStore, info)
                        )
                    }
                }
            }
        }

        // Placed after the when inside the Scaffold content, the dialog composes on top of
        // whichever branch is active, including the loading branch.
        if (uiState.isResyncing) {
            ResyncingDialog()
        }
    }
}

/**
 * Shows one table as a clickable card with its name and row count. The caller supplies both the
 * data and the click action, and an optional modifier applied before the card's own full-width and
 * semantics modifiers.
 */
@Composable
internal fun TableCard(
    info: TableInfo,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    Card(
        onClick = onClick,
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
        modifier = modifier
            .fillMaxWidth()
            .semantics {
                // The description is set on the card as a whole; the icon below passes a null
                // description, so screen readers treat it as decorative and announce only this
                // text.
                contentDescription = "Open ${info.name} table details"
            }
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Icon(
                Icons.Rounded.TableView,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.primary
            )
            // weight(1f) gives the text column all the row width left after the icon and the 12dp
            // spacing.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = info.name,
                    style = MaterialTheme.typography.titleMedium,
                    color = MaterialTheme.colorScheme.onSurface
                )
                Text(
                    text = "Rows: ${info.rowCount}",
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }

        }
    }
}

// Shown while a resync runs; it cannot be dismissed by the user.
@Composable
private fun ResyncingDialog() {
    // Visibility is controlled only by DebugScreen's isResyncing check, so the view model has to
    // clear that flag, including when a resync fails, or the dialog stays on screen.
    AppDialog(
        onDismissRequest = {},
        confirmButton = {},
        title = { Text("Resyncing") },
        text = { Text("Deleting local data and recreating from Supabase. This may take a few seconds.") }
    )
}
