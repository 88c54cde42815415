/*
 * Shows the template picker and turns its view model's output into navigation. The view model
 * publishes two things: state, read for the template list and the creating flag, and one-off
 * events, collected once per entry into composition and mapped to navigation or a toast. The
 * stateless TemplateSelectionContent lays out a two-column grid, with a full-width new-collection
 * button above the template cards, and only reports taps through its callbacks.
 */
package com.ixvebex.collections.ui.templates

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.ixvebex.collections.R
import com.ixvebex.collections.core.components.BasicTopAppBar
import com.ixvebex.collections.core.data.model.template.CollectionTemplate
import com.ixvebex.collections.core.di.DI
import com.ixvebex.collections.core.navigation.CollectionEditorNavKey
import com.ixvebex.collections.core.navigation.ItemsNavKey
import com.ixvebex.collections.core.navigation.LocalNavBackStackStore

/**
 * Template picker: a template creates its collection and opens its items in place of the picker;
 * "New collection" opens the editor for a custom one.
 */
@Composable
fun TemplateSelectionScreen() {
    val store = LocalNavBackStackStore.current
    val context = LocalContext.current
    // The factory lambda runs only when no view model of this type is held for the current owner
    // yet, so recompositions get the same instance.
    val viewModel: TemplateSelectionViewModel = viewModel { DI.provideTemplateSelectionViewModel() }
    val uiState by viewModel.uiState.collectAsState()

    // Keyed on Unit, the collector starts once when the screen enters composition and is cancelled
    // when it leaves; recompositions do not restart it.
    LaunchedEffect(Unit) {
        viewModel.uiEvent.collect { event ->
            when (event) {
                is TemplateSelectionUiEvent.CollectionCreated -> {
                    // Popping before pushing removes the picker rather than the new items screen,
                    // so going back from the items does not return here.
                    store.navigateBack()
                    store.navigate(ItemsNavKey(event.collectionId, event.collectionName))
                }
                is TemplateSelectionUiEvent.ShowError ->
                    Toast.makeText(context, event.message, Toast.LENGTH_SHORT).show()
                is TemplateSelectionUiEvent.ShowCustomCollectionDialog ->
                    store.navigate(CollectionEditorNavKey(collectionId = null))
            }
        }
    }

    // uiState is read inside the lambda on each tap, so while isCreating is true a further tap
    // never reaches selectTemplate and no second creation is started.
    TemplateSelectionContent(
        templates = uiState.templates,
        onTemplateSelected = { if (!uiState.isCreating) viewModel.selectTemplate(it) },
        onBack = { store.navigateBack() },
        onCustomCollectionClick = { viewModel.showCustomCollectionDialog() },
    )
}

@Composable
fun TemplateSelectionContent(
    templates: List<CollectionTemplate>,
    onTemplateSelected: (CollectionTemplate) -> Unit,
    onBack: () -> Unit,
    onCustomCollectionClick: () -> Unit = {},
) {
    Scaffold(
        topBar = {
            BasicTopAppBar(
                title = stringResource(R.string.template_selection_title),
                showBackButton = true,
                onBackClick = onBack,
            )
        }
    ) { paddingValues ->
        LazyVerticalGrid(
            columns = GridCells.Fixed(2),
            modifier = Modifier.fillMaxSize().padding(paddingValues),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Spanning maxLineSpan, which is 2 here, puts the button alone on the first row; with
            // five templates the grid then holds three card rows, the last with one card.
            item(span = { GridItemSpan(maxLineSpan) }) {
                OutlinedButton(onClick = onCustomCollectionClick, modifier = Modifier.fillMaxWidth()) {
                    Text(text = stringResource(R.string.collection_new_title))
                }
            }
            items(templates) { template ->
                TemplateCard(
                    emoji = template.emoji,
                    titleRes = template.nameRes,
                    onClick = { onTemplateSelected(template) },
                )
            }
        }
    }
}
