/*
 * Builds the screen for creating or editing one dropdown field option: a label, a color and a
 * "default" flag, plus a live preview. The public composable gets a view model, starts it with the
 * route ids and turns its state flow into Compose state. That state and a set of callbacks go to a
 * stateless content composable, which draws the UI and sends each edit back to the view model.
 * Navigation is never done directly from the UI: the save, back and discard actions pass
 * navigateBack into the view model as a callback.
 */
package com.ixvebex.collections.ui.field.dropdown

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.ixvebex.collections.R
import com.ixvebex.collections.core.common.ext.parseColor
import com.ixvebex.collections.core.common.ext.toHex
import com.ixvebex.collections.core.components.AppBackPressHandler
import com.ixvebex.collections.core.components.AppOutlinedTextField
import com.ixvebex.collections.core.components.BasicTopAppBar
import com.ixvebex.collections.core.components.ColorPickerDialog
import com.ixvebex.collections.core.components.ColorSwatchGrid
import com.ixvebex.collections.core.components.ConfirmDialog
import com.ixvebex.collections.core.di.DI
import com.ixvebex.collections.core.navigation.LocalNavBackStackStore
import com.ixvebex.collections.core.theme.AppTheme

/**
 * Ties the view model to the UI and to the navigation back stack read from LocalNavBackStackStore.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DropdownEditorScreen(optionId: String?, fieldId: String, collectionId: String) {
    val navController = LocalNavBackStackStore.current

    // The factory lambda runs only when the current ViewModelStoreOwner has no view model of this
    // type yet, so the same instance survives recomposition and configuration changes.
    val viewModel: DropdownEditorViewModel = viewModel { DI.provideFieldOptionEditViewModel() }
    val uiState by viewModel.uiState.collectAsState()

    // Keyed on all three ids, so initializeOption runs once on first composition and again only if
    // one of the ids changes. It does not run on ordinary recomposition.
    LaunchedEffect(optionId, fieldId, collectionId) {
        viewModel.initializeOption(optionId, fieldId, collectionId)
    }

    // System back and the top bar back button both go through handleBackNavigation with the same
    // callback, so both paths act the same way.
    AppBackPressHandler(true) {
        viewModel.handleBackNavigation { navController.navigateBack() }
    }

    // A null optionId means a new option is being created. This decides only the title text here,
    // for example the create title when optionId is null.
    FieldOptionEditContent(
        isEditMode = optionId != null,
        uiState = uiState,
        onBackClick = { viewModel.handleBackNavigation { navController.navigateBack() } },
        onSaveClick = { viewModel.saveOption { navController.navigateBack() } },
        onLabelChange = { viewModel.updateLabel(it) },
        onColorChange = { viewModel.updateColor(it) },
        onDefaultToggle = { viewModel.updateIsDefault(it) },
        onDiscardChanges = { viewModel.confirmDiscardChanges { navController.navigateBack() } },
        onDismissDiscardDialog = { viewModel.hideDiscardDialog() },
    )
}

/**
 * Has no state of its own apart from the snackbar host and the color-picker flag. Everything else
 * comes from uiState, and every user action is handed to a callback.
 */
@Suppress("AssignedValueIsNeverRead")
@Composable
@OptIn(ExperimentalMaterial3Api::class)
private fun FieldOptionEditContent(
    isEditMode: Boolean,
    uiState: FieldOptionEditUiState,
    onBackClick: () -> Unit,
    onSaveClick: () -> Unit,
    onLabelChange: (String) -> Unit,
    onColorChange: (String?) -> Unit,
    onDefaultToggle: (Boolean) -> Unit,
    onDiscardChanges: () -> Unit,
    onDismissDiscardDialog: () -> Unit
) {
    val snackbarHostState = remember { SnackbarHostState() }
    // Kept in remember rather than in the view model, so an open color picker closes again after a
    // configuration change.
    var showColorPicker by remember { mutableStateOf(false) }

    // Keyed on the error text, so a snackbar shows each time the error changes to a new non-null
    // value. The same message set twice in a row does not show again, because the key is
    // unchanged. A new value cancels a snackbar that is still waiting.
    LaunchedEffect(uiState.error) {
        uiState.error?.let { message ->
            snackbarHostState.showSnackbar(message)
        }
    }

    Scaffold(
        topBar = {
            BasicTopAppBar(
                title = stringResource(
                    if (isEditMode) R.string.dropdown_edit_option_title
                    else R.string.dropdown_create_option_title
                ),
                showBackButton = true,
                onBackClick = onBackClick,
                actions = {
                    IconButton(
                        onClick = onSaveClick,
                        enabled = !uiState.isLoading && uiState.label.isNotBlank()
                    ) {
                        // The button is disabled while loading or when the label is blank; a label
                        // of "   " counts as blank and also disables save. While loading, a
                        // spinner replaces the check icon.
                        if (uiState.isLoading) {
                            CircularProgressIndicator()
                        } else {
                            Icon(
                                imageVector = Icons.Rounded.Check,
                                contentDescription = stringResource(R.string.action_save),
                                tint = MaterialTheme.colorScheme.onSurface,
                            )
                        }
                    }
                }
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) }
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(24.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // Label field
            AppOutlinedTextField(
                value = uiState.label,
                onValueChange = onLabelChange,
                modifier = Modifier.fillMaxWidth(),
                label = { Text(stringResource(R.string.label)) },
                isError = uiState.error != null
            )

            // Color picker
            ColorSwatchGrid(
                selectedColor = uiState.color,
                onColorSelected = onColorChange,
                onMoreClick = { showColorPicker = true }
            )

            // Default option toggle
            DefaultOptionSection(
                isDefault = uiState.isDefault,
                onDefaultToggle = onDefaultToggle
            )

            // Preview section
            if (uiState.showPreview) {
                // Shown only when the view model sets showPreview. It reads the same label and
                // color as the editors above, so it updates on every keystroke or color pick.
                OptionPreviewSection(
                    label = uiState.label,
                    color = uiState.color
                )
            }
        }
    }

    // Discard changes dialog
    if (uiState.showDiscardDialog) {
        // Composed only while showDiscardDialog is true, which is why visible is fixed at true.
        // Confirming goes to onDiscardChanges, which carries the navigate-back callback.
        ConfirmDialog(
            visible = true,
            title = stringResource(R.string.discard_changes_title),
            message = stringResource(R.string.discard_changes_message),
            confirmText = stringResource(R.string.action_discard),
            onDismiss = onDismissDiscardDialog,
            onConfirm = onDiscardChanges
        )
    }

    // Color picker dialog
    if (showColorPicker) {
        // Falls back to red both when parseColor returns null, for example when no color is set,
        // and when it throws. This gives the dialog a starting color in every case.
        val parsedColor = try {
            parseColor(uiState.color) ?: Color.Red
        } catch (e: Exception) {
            e.printStackTrace()
            Color.Red
        }
        // A confirmed color is turned into a hex string and sent through the same onColorChange as
        // a swatch tap, so the view model gets one format from both paths. The picker then closes.
        ColorPickerDialog(
            initialColor = parsedColor,
            onDismiss = { showColorPicker = false },
            onConfirm = {
                onColorChange(it.toHex())
                showColorPicker = false
            }
        )
    }
}

/**
 * The text column takes weight 1f, so long descriptions wrap while the checkbox keeps its own size
 * at the end of the row.
 */
@Composable
private fun DefaultOptionSection(
    isDefault: Boolean,
    onDefaultToggle: (Boolean) -> Unit
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = stringResource(R.string.default_value),
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.bodyLarge
            )
            Text(
                text = stringResource(R.string.dropdown_default_option_description),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium
            )
        }
        Checkbox(
            checked = isDefault,
            onCheckedChange = onDefaultToggle
        )
    }
}

/**
 * Shows how the option will look: a colored dot only when a color is set, then the label. A blank
 * label shows the generic label string in the muted variant color instead.
 */
@Composable
private fun OptionPreviewSection(
    label: String,
    color: String?
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Text(
            text = stringResource(R.string.preview),
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.titleMedium
        )
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(
                    color = MaterialTheme.colorScheme.surfaceVariant,
                    shape = MaterialTheme.shapes.small
                )
                .padding(16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Color indicator
            if (color != null) {
                // A 24dp white circle with 2dp padding leaves a 20dp inner dot, which gives a
                // white ring around the option color.
                Box(
                    modifier = Modifier
                        .size(24.dp)
                        .clip(CircleShape)
                        .background(Color.White)
                        .padding(2.dp)
                ) {
                    // If parseColor returns null for a stored color string, the theme primary
                    // color is used, so the dot is still drawn.
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .clip(CircleShape)
                            .background(parseColor(color) ?: MaterialTheme.colorScheme.primary)
                    )
                }
            }

            // Label
            Text(
                text = label.ifBlank { stringResource(R.string.label) },
                color = if (label.isNotBlank())
                    MaterialTheme.colorScheme.onSurface
                else
                    MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyLarge
            )
        }
    }
}

/**
 * Preview entry for the IDE tooling; it is not called anywhere at runtime.
 */
@Composable
@Preview
private fun FieldOptionEditScreenPreview() {
    AppTheme {
    }
}
