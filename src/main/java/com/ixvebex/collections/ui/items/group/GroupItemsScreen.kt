/*
 * Shows a screen where the user picks which field groups a collection's items, or turns grouping
 * off. GroupItemsScreen gets its view model from DI, starts loading the groupable fields for the
 * given collection id, and passes the collected UI state to GroupItemsContent. GroupItemsContent
 * shows a loading, empty or list view. Every choice calls applyGrouping and then navigates back,
 * so one tap both saves the choice and closes the screen.
 */
package com.ixvebex.collections.ui.items.group

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.ixvebex.collections.R
import com.ixvebex.collections.core.components.AppBackPressHandler
import com.ixvebex.collections.core.components.BasicTopAppBar
import com.ixvebex.collections.core.components.EmptyState
import com.ixvebex.collections.core.components.LoadingIndicator
import com.ixvebex.collections.core.di.DI
import com.ixvebex.collections.core.navigation.LocalNavBackStackStore

@Composable
fun GroupItemsScreen(collectionId: String) {
    val backStackStore = LocalNavBackStackStore.current
    // The factory runs only when no view model exists yet for this owner, so recompositions reuse
    // the same instance and its state.
    val viewModel: GroupItemsViewModel = viewModel(
        factory = viewModelFactory {
            initializer { DI.provideGroupItemsViewModel() }
        }
    )
    val uiState by viewModel.uiState.collectAsState()

    // Keyed on collectionId, so the load runs once per id rather than on every recomposition, and
    // runs again if the id changes.
    LaunchedEffect(collectionId) {
        viewModel.loadGroupableFields(collectionId)
    }

    // The system back gesture does the same as the top bar's back button.
    AppBackPressHandler(onBack = { backStackStore.navigateBack() })

    // Passing null to applyGrouping clears the grouping. applyGrouping is always called before
    // navigateBack in the same click handler.
    GroupItemsContent(
        uiState = uiState,
        onBackClick = { backStackStore.navigateBack() },
        onFieldSelected = { fieldId ->
            viewModel.applyGrouping(collectionId, fieldId)
            backStackStore.navigateBack()
        },
        onNoneSelected = {
            viewModel.applyGrouping(collectionId, null)
            backStackStore.navigateBack()
        }
    )
}

@Composable
private fun GroupItemsContent(
    uiState: GroupItemsUiState,
    onBackClick: () -> Unit,
    onFieldSelected: (String) -> Unit,
    onNoneSelected: () -> Unit
) {
    // The app bar's scroll behaviour is pinned, so the bar stays in place while the list scrolls.
    val topAppBarScrollBehavior = TopAppBarDefaults.pinnedScrollBehavior()

    Scaffold(
        topBar = {
            BasicTopAppBar(
                title = stringResource(R.string.menu_group_by),
                showBackButton = true,
                onBackClick = onBackClick,
                scrollBehavior = topAppBarScrollBehavior
            )
        },
        content = { innerPadding ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding)
            ) {
                // Order matters here. isLoading is checked first, so an empty list during loading
                // shows the indicator. Once loading is done, an empty list shows the empty
                // message, and the "None" row is not offered at all.
                when {
                    uiState.isLoading -> LoadingIndicator(modifier = Modifier.fillMaxSize())
                    uiState.groupableFields.isEmpty() -> EmptyState(
                        message = stringResource(R.string.no_fields_configured),
                        modifier = Modifier.fillMaxSize()
                    )
                    else -> GroupableFieldsList(
                        groupableFields = uiState.groupableFields,
                        currentGroupFieldId = uiState.currentGroupFieldId,
                        onFieldSelected = onFieldSelected,
                        onNoneSelected = onNoneSelected,
                        modifier = Modifier.fillMaxSize()
                    )
                }
            }
        }
    )
}

@Composable
private fun GroupableFieldsList(
    groupableFields: List<GroupableFieldInfo>,
    currentGroupFieldId: String?,
    onFieldSelected: (String) -> Unit,
    onNoneSelected: () -> Unit,
    modifier: Modifier = Modifier
) {
    val noneLabel = stringResource(R.string.none)
    LazyColumn(
        modifier = modifier,
        contentPadding = PaddingValues(vertical = 8.dp)
    ) {
        // "None" entry removes the grouping; it is selected when no group field is set
        item(key = "none") {
            Column {
                GroupFieldItem(
                    fieldLabel = noneLabel,
                    isSelected = currentGroupFieldId == null,
                    onClick = onNoneSelected
                )
                HorizontalDivider(
                    thickness = 0.5.dp,
                    color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f)
                )
            }
        }
        // LazyColumn needs every key to be unique, so each fieldId must differ from the others and
        // from the "none" key used above. A duplicate makes the list throw at runtime.
        items(
            count = groupableFields.size,
            key = { groupableFields[it].fieldId }
        ) { index ->
            val field = groupableFields[index]
            Column {
                // Field rows take their selection from each item's isSelected flag, not from
                // currentGroupFieldId.
                GroupFieldItem(
                    fieldLabel = field.fieldLabel,
                    isSelected = field.isSelected,
                    onClick = { onFieldSelected(field.fieldId) }
                )
                HorizontalDivider(
                    thickness = 0.5.dp,
                    color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f)
                )
            }
        }
    }
}

/**
 * One selectable row with a radio button and a label, shared by the "None" entry and the field
 * entries.
 */
@Composable
fun GroupFieldItem(
    fieldLabel: String,
    isSelected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // clickable comes before padding, so the padding area also responds to taps and the whole row
    // acts as one target.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The radio button gets the same handler as the row, so a tap on either fires onClick
        // once.
        RadioButton(selected = isSelected, onClick = onClick)
        Text(
            text = fieldLabel,
            modifier = Modifier.padding(start = 8.dp),
            style = MaterialTheme.typography.bodyLarge
        )
    }
}
