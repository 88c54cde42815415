/*
 * Shows the create-or-edit form for a collection and connects a view model's state and one-shot
 * events to Compose UI. CollectionEditorScreen gets the view model for the given id. It collects
 * uiState for drawing and collects events for side effects: toasts, going back, and opening a new
 * collection's items after a save. Actions from the top bar, system back, the form and the emoji
 * sheet are all passed to view model methods; none of them change state here.
 * CollectionEditorContent is stateless and draws only from the state it receives, so the preview
 * can render it with a fixed state.
 */
package com.ixvebex.collections.ui.collectioneditor

import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Save
import androidx.compose.material.icons.filled.UnfoldMore
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.core.graphics.toColorInt
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.ixvebex.collections.R
import com.ixvebex.collections.core.components.AppBackPressHandler
import com.ixvebex.collections.core.components.AppOutlinedTextField
import com.ixvebex.collections.core.components.BasicTopAppBar
import com.ixvebex.collections.core.di.DI
import com.ixvebex.collections.core.navigation.ItemsNavKey
import com.ixvebex.collections.core.navigation.LocalNavBackStackStore
import com.ixvebex.collections.core.theme.AppTheme
import com.ixvebex.collections.ui.collectioneditor.components.ColorSwatchGrid
import com.ixvebex.collections.ui.collectioneditor.components.EmojiPickerSheet

/**
 * Collection editor screen (create and edit).
 */
@Composable
fun CollectionEditorScreen(
    collectionId: String?,
    onBackClick: () -> Unit
) {
    // The factory captures collectionId, but viewModel() reuses an existing instance for the same
    // owner and key, so the initializer runs only when the view model is first created.
    val viewModel: CollectionEditorViewModel = viewModel(
        factory = viewModelFactory { initializer { DI.provideCollectionEditorViewModel(collectionId) } }
    )
    // Each new uiState value recomposes the screen, and every part of the UI below reads state
    // only from this value.
    val uiState by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    val navBackStackStore = LocalNavBackStackStore.current

    // Keyed on Unit, this effect starts one collector when the screen enters composition and keeps
    // it through recompositions; leaving composition cancels it.
    LaunchedEffect(Unit) {
        viewModel.events.collect { event ->
            when (event) {
                is CollectionEditorEvent.NavigateBack -> onBackClick()
                is CollectionEditorEvent.ShowError -> {
                    Toast.makeText(context, event.message, Toast.LENGTH_SHORT).show()
                }
                is CollectionEditorEvent.CollectionSaved -> {
                    // Only a newly created collection triggers navigation in this branch; saving
                    // an edit does nothing here.
                    if (event.isNewCollection) {
                        // Leave the editor and the screen below it, then open the new collection's items
                        navBackStackStore.navigateBack()
                        navBackStackStore.navigateBack()
                        navBackStackStore.navigate(ItemsNavKey(event.collectionId, event.collectionName))
                    }
                }
            }
        }
    }

    // Handle system back presses
    AppBackPressHandler(
        enabled = true,
        onBack = { viewModel.onBackClick() }
    )

    // The Scaffold's padding is passed to the content so the form is laid out below the top bar;
    // the emoji sheet sits in the same content lambda.
    Scaffold(
        topBar = {
            CollectionEditorTopAppBar(
                mode = uiState.mode,
                onBackClick = { viewModel.onBackClick() },
                onSaveClick = { viewModel.onSaveClick() }
            )
        }
    ) { paddingValues ->
        CollectionEditorContent(
            uiState = uiState,
            onNameChange = { viewModel.onNameChange(it) },
            onChooseEmojiClick = { viewModel.onChooseEmojiClick() },
            onEmojiSelected = { viewModel.onEmojiSelected(it) },
            onColorSelected = { viewModel.onColorSelected(it) },
            modifier = Modifier.padding(paddingValues)
        )

        // The sheet's visibility comes only from the state flag, so it closes only when the view
        // model clears showEmojiPicker, whether the user dismisses it or picks an emoji.
        if (uiState.showEmojiPicker) {
            EmojiPickerSheet(
                onDismiss = { viewModel.dismissEmojiPicker() },
                onPick = { viewModel.onEmojiSelected(it) }
            )
        }
    }
}

/**
 * Stateless top bar that only forwards back and save taps to its callbacks.
 */
@Composable
private fun CollectionEditorTopAppBar(
    mode: EditorMode,
    onBackClick: () -> Unit,
    onSaveClick: () -> Unit
) {
    // The title follows the editor mode, so the same screen reads as new or edit.
    BasicTopAppBar(
        title = when (mode) {
            is EditorMode.Create -> stringResource(R.string.collection_new_title)
            is EditorMode.Edit -> stringResource(R.string.collection_edit_title)
        },
        showBackButton = true,
        onBackClick = onBackClick,
        actions = {
            IconButton(onClick = onSaveClick) {
                // The save button has no enabled state, so every tap reaches onSaveClick whatever
                // the form contents are.
                Icon(
                    imageVector = Icons.Default.Save,
                    contentDescription = stringResource(R.string.action_save)
                )
            }
        }
    )
}

/**
 * Renders the form from a given state and reports each user action through a callback, so it can
 * run without a view model, as the preview does.
 */
@Composable
fun CollectionEditorContent(
    uiState: CollectionEditorUiState,
    onNameChange: (String) -> Unit,
    onChooseEmojiClick: () -> Unit,
    onEmojiSelected: (String?) -> Unit,
    onColorSelected: (Int?) -> Unit,
    modifier: Modifier = Modifier
) {
    val previewBg = (if (uiState.colorIndex != null) {
        CollectionEditorViewModel.PASTEL_COLORS.getOrNull(uiState.colorIndex)?.let {
            Color(it.toColorInt())
        }
    } else null) ?: MaterialTheme.colorScheme.surface

    // verticalScroll comes before padding, so the 16dp inset scrolls with the content. uiErrorName
    // drives both the name field's error styling and its supporting message, so the two always
    // appear together.
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // General section
        AppOutlinedTextField(
            value = uiState.name,
            onValueChange = onNameChange,
            label = { Text(text = stringResource(R.string.name)) },
            singleLine = true,
            isError = uiState.uiErrorName,
            supportingText = if (uiState.uiErrorName) {
                { Text(text = stringResource(R.string.error_label_empty)) }
            } else null,
            modifier = Modifier.fillMaxWidth()
        )

        // Emoji picker section
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(
                text = stringResource(R.string.collection_emoji_label),
                style = MaterialTheme.typography.labelLarge,
                color = MaterialTheme.colorScheme.onSurface
            )
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(onClick = onChooseEmojiClick)
                    .padding(vertical = 12.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The emoji and the placeholder text both take weight(1f), so the trailing icon
                // stays at the row's right edge in either case.
                if (uiState.emoji != null) {
                    Text(
                        text = uiState.emoji,
                        style = MaterialTheme.typography.displaySmall,
                        modifier = Modifier.weight(1f)
                    )
                } else {
                    Text(
                        text = stringResource(R.string.collection_emoji_choose),
                        style = MaterialTheme.typography.bodyLarge,
                        color = MaterialTheme.colorScheme.onSurface,
                        modifier = Modifier.weight(1f)
                    )
                }
                // When an emoji is set, the clear button sends null to onEmojiSelected. The button
                // handles its own click, so tapping it does not also trigger the row's
                // onChooseEmojiClick.
                if (uiState.emoji != null) {
                    IconButton(onClick = { onEmojiSelected(null) }) {
                        Icon(
                            imageVector = Icons.Default.Clear,
                            contentDescription = stringResource(R.string.clear)
                        )
                    }
                } else {
                    // This icon has no click handler, so a tap on it reaches the row and opens the
                    // picker.
                    Icon(
                        imageVector = Icons.Default.UnfoldMore,
                        contentDescription = stringResource(R.string.action_select),
                        tint = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            }
        }

        // Color swatch grid
        ColorSwatchGrid(
            selectedColorIndex = uiState.colorIndex,
            onColorSelected = onColorSelected
        )
    }
}

/**
 * The preview renders only the content with an empty Create state, so it needs no view model, DI
 * or navigation.
 */
@Preview(showBackground = true, name = "Collection Editor — Create")
@Composable
private fun CollectionEditorScreenPreview() {
    AppTheme {
        CollectionEditorContent(
            uiState = CollectionEditorUiState(
                isLoading = false,
                mode = EditorMode.Create,
                name = "",
                emoji = null,
                colorIndex = null
            ),
            onNameChange = {},
            onChooseEmojiClick = {},
            onEmojiSelected = {},
            onColorSelected = {}
        )
    }
}
