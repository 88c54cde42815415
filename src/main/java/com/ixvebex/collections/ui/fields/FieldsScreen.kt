/*
 * Shows one collection's fields as a reorderable list, with a side drawer for adding fields and
 * dialogs for deleting a field and for an explanation. FieldsScreen gets a FieldsViewModel and
 * collects its uiState. It loads the fields for collectionId and passes that state down to
 * CollectionSettingsContent, along with callbacks wired to the view model and the nav back stack
 * store. CollectionSettingsContent keeps the Compose drawer in step with uiState.isDrawerOpen and
 * shows a loading, empty or list body. FieldsList turns drag positions into field indices. The
 * field order is saved before navigating back and before opening the editor for a custom field.
 */
package com.ixvebex.collections.ui.fields

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.ixvebex.collections.R
import com.ixvebex.collections.core.components.AppBackPressHandler
import com.ixvebex.collections.core.components.AppDialog
import com.ixvebex.collections.core.components.BasicTopAppBar
import com.ixvebex.collections.core.components.EmptyState
import com.ixvebex.collections.core.components.LoadingIndicator
import com.ixvebex.collections.core.data.analytics.AppAnalytics
import com.ixvebex.collections.core.data.model.field.Field
import com.ixvebex.collections.core.data.model.field.FieldSpecs
import com.ixvebex.collections.core.data.model.field.types.FieldTypeHyperlink
import com.ixvebex.collections.core.data.model.field.types.FieldTypeRating
import com.ixvebex.collections.core.data.model.field.types.FieldTypeText
import com.ixvebex.collections.core.di.DI
import com.ixvebex.collections.core.navigation.FieldEditNavKey
import com.ixvebex.collections.core.navigation.LocalNavBackStackStore
import com.ixvebex.collections.core.theme.AppTheme
import com.ixvebex.collections.ui.field.FieldsNavDrawer

import sh.calvin.reorderable.rememberReorderableLazyListState

@Composable
fun FieldsScreen(collectionId: String, collectionName: String?) {
    val navStore = LocalNavBackStackStore.current
    // The factory lambda runs only when no FieldsViewModel is stored yet for the current owner, so
    // recomposition reuses the same instance and its state.
    val viewModel: FieldsViewModel = viewModel { DI.provideFieldsViewModel() }

    val uiState by viewModel.uiState.collectAsState()

    // The Unit key makes this fire once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { AppAnalytics.signal("manage_fields_screen_enter") }
    // Keyed on collectionId, so the fields load again if the screen is recomposed with a different
    // collection.
    LaunchedEffect(collectionId) { viewModel.loadCollectionFields(collectionId) }

    // Remembered per viewModel and navStore so one lambda instance serves both the top bar and the
    // back handler. saveFieldOrder runs before navigateBack so any drag reordering done here is
    // stored before the screen is left.
    val onBackClick = remember(viewModel, navStore) {
        { viewModel.saveFieldOrder(); navStore.navigateBack() }
    }

    // The first system back closes the drawer when it is open, and only a later back saves the
    // order and leaves.
    AppBackPressHandler(onBack = {
        if (uiState.isDrawerOpen) viewModel.closeDrawer()
        else onBackClick()
    })

    // onOpenDrawer hands openDrawer to checkFieldLimit as a callback, so the drawer opens only if
    // checkFieldLimit invokes it.
    CollectionSettingsContent(
        collectionName = collectionName,
        uiState = uiState,
        onBackClick = { onBackClick() },
        onReorderFields = viewModel::reorderFields,
        onOpenDrawer = remember(viewModel) { { viewModel.checkFieldLimit { viewModel.openDrawer() } } },
        onCloseDrawer = viewModel::closeDrawer,
        onQuickFieldClick = viewModel::onQuickFieldClick,
        onCustomFieldClick = remember(viewModel, navStore, collectionId) {
            {
                // The drawer is closed and the order saved before leaving for the editor. Unlike
                // onFieldClick, no existing field id or label is passed, only the collection id.
                viewModel.closeDrawer()
                viewModel.saveFieldOrder()
                navStore.navigate(FieldEditNavKey("", "", collectionId))
            }
        },
        onFieldClick = remember(navStore, collectionId) {
            { field -> navStore.navigate(FieldEditNavKey(field.id, field.fieldSpecs.label, collectionId)) }
        },
        onRemoveField = viewModel::tryToDeleteField,
        onConfirmDelete = viewModel::deleteField,
        onCancelDelete = viewModel::cancelDelete,
        onDismissExplanation = viewModel::dismissExplanation
    )
}

/**
 * Stateless body of the screen: everything it shows comes from uiState and every user action goes
 * out through a callback, so the preview below can render it with fixed data.
 */
@Composable
internal fun CollectionSettingsContent(
    collectionName: String?,
    uiState: FieldsUiState,
    onBackClick: () -> Unit,
    onQuickFieldClick: (FieldSpecs) -> Unit,
    onCustomFieldClick: () -> Unit,
    onReorderFields: (Int, Int) -> Unit,
    onOpenDrawer: () -> Unit,
    onCloseDrawer: () -> Unit,
    onFieldClick: (Field) -> Unit,
    onRemoveField: (String) -> Unit,
    onConfirmDelete: () -> Unit,
    onCancelDelete: () -> Unit,
    onDismissExplanation: () -> Unit
) {
    val haptic = LocalHapticFeedback.current
    // Starting from the uiState flag lets a drawer that the view model already marks as open
    // appear open at once.
    val drawerState = rememberDrawerState(initialValue = if (uiState.isDrawerOpen) DrawerValue.Open else DrawerValue.Closed)
    // Each change of isDrawerOpen animates the drawer to match the view model.
    LaunchedEffect(uiState.isDrawerOpen) { if (uiState.isDrawerOpen) drawerState.open() else drawerState.close() }
    // A swipe or a scrim tap closes the drawer without the view model knowing. Reporting it
    // through onCloseDrawer keeps isDrawerOpen in step, so the next change of that flag restarts
    // the effect above.
    LaunchedEffect(drawerState.currentValue) { if (drawerState.currentValue == DrawerValue.Closed && uiState.isDrawerOpen) onCloseDrawer() }

    // Rtl puts the drawer on the right side; drawer and screen content switch back to Ltr
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
        // gesturesEnabled lets the user swipe the drawer shut, which is the case the effect above
        // handles.
        ModalNavigationDrawer(
            drawerContent = {
                CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                    ModalDrawerSheet(modifier = Modifier.width(280.dp)) {
                        FieldsNavDrawer(uiState, onQuickFieldClick, onCustomFieldClick)
                    }
                }
            },
            drawerState = drawerState,
            gesturesEnabled = true
        ) {
            CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                // The same scroll behavior goes to the top bar and to the list's nestedScroll, so
                // the bar reacts to list scrolling.
                val scrollBehavior = TopAppBarDefaults.pinnedScrollBehavior()
                // When collectionName is null, the title falls back to the generic manage-fields
                // string instead of the formatted one.
                Scaffold(
                    modifier = Modifier.fillMaxSize(),
                    topBar = {
                        BasicTopAppBar(
                            title = collectionName?.let { stringResource(R.string.collection_fields_title_format, it) } ?: stringResource(R.string.menu_manage_fields),
                            showBackButton = true,
                            onBackClick = onBackClick,
                            scrollBehavior = scrollBehavior
                        )
                    },
                    floatingActionButton = {
                        FloatingActionButton(onClick = onOpenDrawer, containerColor = MaterialTheme.colorScheme.primary, contentColor = MaterialTheme.colorScheme.onPrimary) {
                            Icon(Icons.Default.Add, stringResource(R.string.add))
                        }
                    }
                ) { pad ->
                    Column(Modifier.fillMaxSize().padding(pad)) {
                        // Loading is checked first, so an empty list is only reported as "no
                        // fields" once loading is over.
                        if (uiState.isLoading) {
                            LoadingIndicator(Modifier.fillMaxSize())
                        } else if (uiState.fields.isEmpty()) {
                            Column(Modifier.fillMaxSize()) {
                                // The same description text is the header item of FieldsList, so
                                // it shows whether or not any fields exist.
                                Text(text = stringResource(R.string.collection_fields_description),
                                    style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp))
                                EmptyState(stringResource(R.string.no_fields_configured), modifier = Modifier.fillMaxSize())
                            }
                        } else {
                            FieldsList(
                                list = uiState.fields,
                                onReorderFields = onReorderFields,
                                onHapticFeedback = { haptic.performHapticFeedback(HapticFeedbackType.LongPress) },
                                onFieldClick = onFieldClick,
                                onRemoveField = onRemoveField,
                                scrollBehavior = scrollBehavior,
                                modifier = Modifier.fillMaxSize()
                            )
                        }
                    }
                }
            }
        }
    }

    // Both dialogs sit outside the Rtl CompositionLocalProvider, so the layout direction override
    // does not reach them. Each has its own flag, and both compose if both flags are set.
    if (uiState.showDeleteDialog) {
        AppDialog(
            onDismissRequest = onCancelDelete,
            confirmButton = { TextButton(onClick = onConfirmDelete) { Text(stringResource(R.string.action_delete)) } },
            dismissButton = { TextButton(onClick = onCancelDelete) { Text(stringResource(R.string.cancel)) } },
            title = { Text(stringResource(R.string.field_delete_confirmation_title)) },
            text = { Text(stringResource(R.string.field_delete_confirmation_message)) })
    }
    if (uiState.showExplanation) {
        AppDialog(
            onDismissRequest = onDismissExplanation,
            confirmButton = { TextButton(onClick = onDismissExplanation) { Text(stringResource(R.string.action_ok)) } },
            title = { Text(stringResource(R.string.fields_explanation_title)) },
            text = { Text(stringResource(R.string.fields_explanation_message)) })
    }
}

/**
 * Shows the description header followed by one row per field, with drag reordering supplied by the
 * reorderable library.
 */
@Composable
private fun FieldsList(
    list: List<Field>,
    onReorderFields: (Int, Int) -> Unit,
    onHapticFeedback: () -> Unit,
    onFieldClick: (Field) -> Unit,
    onRemoveField: (String) -> Unit,
    scrollBehavior: androidx.compose.material3.TopAppBarScrollBehavior,
    modifier: Modifier = Modifier
) {
    val state = rememberLazyListState()
    // Index 0 is the header item, so list positions are shifted by one
    val reorderableState = rememberReorderableLazyListState(state) { from, to ->
        if (from.index > 0 && to.index > 0) {
            onReorderFields(from.index - 1, to.index - 1)
            onHapticFeedback()
        }
    }

    LazyColumn(
        state = state,
        contentPadding = PaddingValues(bottom = 88.dp),
        modifier = modifier.nestedScroll(scrollBehavior.nestedScrollConnection)
    ) {
        item {
            Text(text = stringResource(R.string.collection_fields_description),
                style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp))
        }
        // Keying rows by field id lets Compose and the reorder state follow a row as it moves.
        // LazyColumn requires these keys to be unique. Each row's position comes from indexOf,
        // which searches the list by equality.
        items(list, key = { it.id }) { field ->
            FieldListItem(list, reorderableState, list, onFieldClick, onRemoveField)(this, list.indexOf(field))
        }
    }
}

/**
 * Renders the content with three fixed fields, a collection name and no-op callbacks. The second
 * and third fields set orderIndex to 1 and 2.
 */
@Preview(name = "01. Collection Settings", group = "04. FIELDS", showBackground = true)
@Composable
private fun CollectionSettingsScreenPreview() {
    AppTheme {
        CollectionSettingsContent(
            collectionName = "Movies",
            uiState = FieldsUiState(
                fields = listOf(
                    Field("1", "e1", FieldSpecs("Title", FieldTypeText, FieldTypeText.Attr()), "", "{}"),
                    Field("2", "e1", FieldSpecs("Rating", FieldTypeRating, FieldTypeRating.Attr(), orderIndex = 1), "", "{}"),
                    Field("3", "e1", FieldSpecs("Netflix ID", FieldTypeHyperlink, FieldTypeHyperlink.Attr(), orderIndex = 2), "", "{}")
                )
            ),
            onBackClick = {}, onQuickFieldClick = {}, onCustomFieldClick = {}, onReorderFields = { _, _ -> },
            onOpenDrawer = {}, onCloseDrawer = {}, onFieldClick = {}, onRemoveField = {},
            onConfirmDelete = {}, onCancelDelete = {}, onDismissExplanation = {}
        )
    }
}
