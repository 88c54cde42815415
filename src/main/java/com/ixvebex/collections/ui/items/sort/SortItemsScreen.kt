/*
 * Shows a screen where the user reorders a collection's sort fields by dragging and sets each
 * field's sort direction before saving. SortItemsScreen gets the view model and starts loading
 * fields for the collection id. It then wires every user action into view model calls, passing
 * navigateBack as the callback for save, back and discard. SortConfigurationContent draws only
 * from the state it is given: a loading indicator, an empty message or the field list, plus the
 * discard dialog. SortFieldsList turns drag moves into index-based reorder calls.
 */
package com.ixvebex.collections.ui.items.sort

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Save
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.ixvebex.collections.R
import com.ixvebex.collections.core.components.AppBackPressHandler
import com.ixvebex.collections.core.components.BasicTopAppBar
import com.ixvebex.collections.core.components.ConfirmDialog
import com.ixvebex.collections.core.components.EmptyState
import com.ixvebex.collections.core.components.LoadingIndicator
import com.ixvebex.collections.core.data.model.SortDirection
import com.ixvebex.collections.core.data.model.SortField
import com.ixvebex.collections.core.di.DI
import com.ixvebex.collections.core.navigation.LocalNavBackStackStore
import com.ixvebex.collections.core.theme.AppTheme
import sh.calvin.reorderable.ReorderableItem
import sh.calvin.reorderable.rememberReorderableLazyListState

/**
 * Sort collection items screen.
 * Allows user to configure default sorting for items using drag-and-drop field list.
 */
@Composable
fun SortItemsScreen(
  collectionId: String,
  collectionName: String,
) {
  val navBackStackStore = LocalNavBackStackStore.current
  // The factory lambda runs only when no view model of this type is stored for the current owner,
  // so recompositions and configuration changes reuse the same instance and its state.
  val viewModel = viewModel<SortConfigurationViewModel> {
    DI.provideSortConfigurationViewModel()
  }

  // collectAsState makes the screen recompose on each new uiState value, and the delegate always
  // reads the latest one, including inside the back handler below.
  val uiState by viewModel.uiState.collectAsState()

  // Load collection fields when screen opens
  LaunchedEffect(collectionId) {
    // Keyed on collectionId, so the load runs once on entry and again only if the id changes, not
    // on every recomposition.
    viewModel.loadCollectionFields(collectionId)
  }

  // Handle back press
  AppBackPressHandler {
    // While the discard dialog is open, back only closes it. Otherwise the view model decides what
    // back does and is handed navigateBack as the action to run.
    if (uiState.showDiscardDialog) {
      viewModel.hideDiscardDialog()
    } else {
      viewModel.handleBackNavigation { navBackStackStore.navigateBack() }
    }
  }

  // The callbacks capture collectionId and the navigation store here, so the content composable
  // needs neither and can be previewed with plain lambdas.
  SortConfigurationContent(
    collectionName = collectionName,
    state = uiState,
    onBackClick = { viewModel.handleBackNavigation { navBackStackStore.navigateBack() } },
    onSaveClick = { viewModel.saveSortConfig(collectionId) { navBackStackStore.navigateBack() } },
    onSortDirectionChange = viewModel::updateSortDirection,
    onReorderFields = viewModel::reorderFields,
    onRetry = { viewModel.loadCollectionFields(collectionId) },
    onDiscardChanges = { viewModel.confirmDiscardChanges { navBackStackStore.navigateBack() } },
    onDismissDiscardDialog = viewModel::hideDiscardDialog,
  )
}

/**
 * Sort collection items screen layout.
 */
@Composable
internal fun SortConfigurationContent(
  collectionName: String,
  state: SortItemsUiState,
  onBackClick: () -> Unit,
  onSaveClick: () -> Unit,
  onSortDirectionChange: (fieldId: String, SortDirection) -> Unit,
  onReorderFields: (fromIndex: Int, toIndex: Int) -> Unit,
  onRetry: () -> Unit,
  onDiscardChanges: () -> Unit,
  onDismissDiscardDialog: () -> Unit,
) {
  // The same behavior object goes to the top bar and, through nestedScroll, to the list, which is
  // how list scrolling reaches the bar.
  val scrollBehavior = TopAppBarDefaults.pinnedScrollBehavior()
  // Captured here and wrapped in a lambda, so the list only calls a function and does not read the
  // composition local itself.
  val hapticFeedback = LocalHapticFeedback.current
  Scaffold(
    topBar = {
      BasicTopAppBar(
        scrollBehavior = scrollBehavior,
        title = stringResource(R.string.sort_configuration_title),
        onBackClick = onBackClick,
        actions = {
          IconButton(
            onClick = onSaveClick,
            enabled = state.hasUnsavedChanges,
            content = { Icon(Icons.Default.Save, stringResource(R.string.action_save)) },
          )
        },
      )
    },
  ) { innerPadding ->
    Column(
      modifier = Modifier
        .fillMaxSize()
        .padding(innerPadding),
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.Start,
    ) {
      // Branch order matters: isLoading is checked first, so nothing of the empty message or list
      // shows while loading, even if isEmpty is already true.
      when {
        state.isLoading -> {
          LoadingIndicator(Modifier.fillMaxSize())
        }

        state.isEmpty -> {
          EmptyState(
            message = stringResource(R.string.no_fields_configured),
            modifier = Modifier.fillMaxSize(),
          )
        }

        else -> {
          // Drag-and-drop sort fields list
          SortFieldsList(
            sortFields = state.sortFields,
            onSortDirectionChange = onSortDirectionChange,
            onReorderFields = onReorderFields,
            onHapticFeedback = {
              hapticFeedback.performHapticFeedback(HapticFeedbackType.LongPress)
            },
            scrollBehavior = scrollBehavior,
            modifier = Modifier.fillMaxSize(),
          )
        }
      }
    }
  }

  // Discard changes confirmation dialog
  ConfirmDialog(
    visible = state.showDiscardDialog,
    title = stringResource(R.string.discard_changes_title),
    message = stringResource(R.string.discard_changes_message),
    confirmText = stringResource(R.string.action_discard),
    onConfirm = onDiscardChanges,
    onDismiss = onDismissDiscardDialog,
  )
}

/**
 * Drag-and-drop list of sort fields, keyed by field id.
 */
@Composable
private fun SortFieldsList(
  sortFields: List<SortField>,
  onSortDirectionChange: (String, SortDirection) -> Unit,
  onReorderFields: (Int, Int) -> Unit,
  onHapticFeedback: () -> Unit,
  scrollBehavior: TopAppBarScrollBehavior,
  modifier: Modifier = Modifier,
) {
  val lazyListState = rememberLazyListState()
  // The callback fires while the dragged row moves over another row, with list positions, e.g.
  // dragging the first of two rows below the second gives from 0 and to 1. Each call gives haptic
  // feedback and forwards the indices, so the view model must apply moves one step at a time.
  val reorderableLazyListState = rememberReorderableLazyListState(lazyListState) { from, to ->
    onHapticFeedback()
    onReorderFields(from.index, to.index)
  }

  LazyColumn(
    modifier = modifier.nestedScroll(scrollBehavior.nestedScrollConnection),
    state = lazyListState,
    contentPadding = PaddingValues(vertical = 8.dp),
  ) {
    // Rows are keyed by fieldId so Compose and ReorderableItem follow each field across moves.
    // LazyColumn needs these keys to be unique, so duplicate field ids would fail at runtime.
    itemsIndexed(
      items = sortFields,
      key = { _, sortField -> sortField.fieldId },
    ) { index, sortField ->
      ReorderableItem(
        state = reorderableLazyListState,
        key = sortField.fieldId,
      ) { isDragging ->
        Column(
          verticalArrangement = Arrangement.Top,
          horizontalAlignment = Alignment.Start,
        ) {
          // The row binds its own fieldId, so a direction change names the field instead of a
          // position that may shift during drags.
          SortFieldCard(
            sortField = sortField,
            isDragging = isDragging,
            onSortDirectionChange = { onSortDirectionChange(sortField.fieldId, it) },
          )

          // Add divider between items (except after the last one)
          if (index < sortFields.size - 1) {
            // With two fields, only the row at index 0 gets a divider, since the check is index <
            // size - 1.
            HorizontalDivider(
              thickness = 1.dp,
              color = MaterialTheme.colorScheme.outlineVariant,
            )
          }
        }
      }
    }
  }
}

/**
 * Two fields with opposite directions and hasUnsavedChanges set, so the list branch renders and
 * the save button is enabled.
 */
@Preview
@Composable
private fun SortConfigurationContentPreview() {
  AppTheme {
    SortConfigurationContent(
      collectionName = "Preview Collection",
      state = SortItemsUiState(
        sortFields = listOf(
          SortField("field1", "Title", SortDirection.ASC),
          SortField("field2", "Priority", SortDirection.DESC),
        ),
        hasUnsavedChanges = true,
      ),
      onBackClick = {},
      onSaveClick = {},
      onSortDirectionChange = { _, _ -> },
      onReorderFields = { _, _ -> },
      onRetry = {},
      onDiscardChanges = {},
      onDismissDiscardDialog = {},
    )
  }
}

/**
 * Uses the default SortItemsUiState, so which branch appears depends entirely on that type's
 * default values.
 */
@Preview
@Composable
private fun SortConfigurationContentEmptyPreview() {
  AppTheme {
    SortConfigurationContent(
      collectionName = "Empty Collection",
      state = SortItemsUiState(),
      onBackClick = {},
      onSaveClick = {},
      onSortDirectionChange = { _, _ -> },
      onReorderFields = { _, _ -> },
      onRetry = {},
      onDiscardChanges = {},
      onDismissDiscardDialog = {},
    )
  }
}
