/*
 * Builds the Compose screen for creating or editing a collection field. The entry composable gets
 * a FieldEditorViewModel from the DI factory, starts it with the field and collection ids, and
 * passes its one-off events to a FieldEditEventCollector bound to the context and the navigation
 * store. State flows down from the view model's uiState and isPro into FieldSettingsContent. Each
 * user action flows back up as a view model call, and save, back and discard receive navigateBack
 * as a lambda. FieldAttributesSection picks the per-type attributes editor. The confirm dialogs
 * and the restriction sheet appear only from flags in the UI state.
 */
package com.ixvebex.collections.ui.field

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.UnfoldMore
import androidx.compose.material.icons.rounded.AttachMoney
import androidx.compose.material.icons.rounded.CalendarMonth
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.Colorize
import androidx.compose.material.icons.rounded.ExposurePlus1
import androidx.compose.material.icons.rounded.FormatListNumbered
import androidx.compose.material.icons.rounded.Link
import androidx.compose.material.icons.rounded.Palette
import androidx.compose.material.icons.rounded.Star
import androidx.compose.material.icons.rounded.TextFields
import androidx.compose.material.icons.rounded.ToggleOn
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.ixvebex.collections.R
import com.ixvebex.collections.core.components.AppBackPressHandler
import com.ixvebex.collections.core.components.AppDropdownMenu
import com.ixvebex.collections.core.components.AppOutlinedTextField
import com.ixvebex.collections.core.components.AppReadOnlyTextField
import com.ixvebex.collections.core.components.AppSwitch
import com.ixvebex.collections.core.components.BasicTopAppBar
import com.ixvebex.collections.core.components.ConfirmDialog
import com.ixvebex.collections.core.components.RestrictionBottomSheet
import com.ixvebex.collections.core.data.model.field.Dropdown
import com.ixvebex.collections.core.data.model.field.types.FieldAttributes
import com.ixvebex.collections.core.data.model.field.types.FieldType
import com.ixvebex.collections.core.data.model.field.types.FieldTypeBarcode
import com.ixvebex.collections.core.data.model.field.types.FieldTypeBoolean
import com.ixvebex.collections.core.data.model.field.types.FieldTypeColor
import com.ixvebex.collections.core.data.model.field.types.FieldTypeCurrency
import com.ixvebex.collections.core.data.model.field.types.FieldTypeDate
import com.ixvebex.collections.core.data.model.field.types.FieldTypeDropDown
import com.ixvebex.collections.core.data.model.field.types.FieldTypeHyperlink
import com.ixvebex.collections.core.data.model.field.types.FieldTypeImage
import com.ixvebex.collections.core.data.model.field.types.FieldTypeNumber
import com.ixvebex.collections.core.data.model.field.types.FieldTypeQuantity
import com.ixvebex.collections.core.data.model.field.types.FieldTypeRating
import com.ixvebex.collections.core.data.model.field.types.FieldTypeText
import com.ixvebex.collections.core.di.DI
import com.ixvebex.collections.core.navigation.LocalNavBackStackStore
import com.ixvebex.collections.core.navigation.PaywallNavKey
import com.ixvebex.collections.core.restrictions.RestrictionType
import com.ixvebex.collections.core.theme.AppTheme
import com.ixvebex.collections.core.utils.showToast
import com.ixvebex.collections.ui.field.attributes.BarcodeAttributesSection
import com.ixvebex.collections.ui.field.attributes.BooleanAttributesSection
import com.ixvebex.collections.ui.field.attributes.ColorAttributesSection
import com.ixvebex.collections.ui.field.attributes.CurrencyAttributesSection
import com.ixvebex.collections.ui.field.attributes.DateAttributesSection
import com.ixvebex.collections.ui.field.attributes.DropDownAttributesSection
import com.ixvebex.collections.ui.field.attributes.HyperlinkAttributesSection
import com.ixvebex.collections.ui.field.attributes.ImageAttributesSection
import com.ixvebex.collections.ui.field.attributes.NumberAttributesSection
import com.ixvebex.collections.ui.field.attributes.QuantityAttributesSection
import com.ixvebex.collections.ui.field.attributes.RatingAttributesSection
import com.ixvebex.collections.ui.field.attributes.TextAttributesSection

/**
 * Navigation entry point for field editing.
 * Handles coordination between ViewModel, navigation, and UI.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FieldEditorScreen(
    fieldId: String,
    fieldName: String,
    collectionId: String
) {
    // The navigation store comes from a composition local, so this screen must be hosted under a
    // provider of LocalNavBackStackStore; it is captured by every navigation lambda below.
    val navStore = LocalNavBackStackStore.current

    // viewModel() builds the instance with this factory only the first time for the current
    // ViewModelStoreOwner; later recompositions get the same view model back, so the factory
    // result is unused after that.
    val editFactory = DI.provideFieldEditViewModelFactory()
    val viewModel: FieldEditorViewModel = viewModel(factory = editFactory)
    // collectAsState turns the StateFlow into Compose state, so every uiState emission recomposes
    // this function and re-evaluates the callbacks and flags read below.
    val uiState by viewModel.uiState.collectAsState()

    val isPro by viewModel.isPro.collectAsState()
    val context = LocalContext.current

    // With skipPartiallyExpanded set to false, the restriction sheet may rest half-expanded as
    // well as fully open.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = false)

    // Keyed on Unit, this runs once when the screen enters composition; if fieldName, fieldId or
    // collectionId change while the screen stays composed, init is not called again.
    LaunchedEffect(Unit) {
        viewModel.init(fieldName, fieldId, collectionId)
    }

    // collect suspends for as long as the screen is composed and is cancelled when it leaves, so
    // the collector only handles events that arrive during that window.
    LaunchedEffect(Unit) {
        viewModel.events.collect(
            FieldEditEventCollector(
                context = context,
                navigationController = navStore
            )
        )
    }

    // A system back press while the discard dialog is visible only closes the dialog; otherwise
    // the view model decides whether to navigate back, receiving navigateBack as the action to
    // run.
    AppBackPressHandler(
        onBack = {
            if (uiState.showDiscardDialog) viewModel.hideDiscardDialog()
            else viewModel.handleBackNavigation { navStore.navigateBack() }
        }
    )

    // Save, back and discard each hand navigateBack to the view model as a continuation rather
    // than navigating here, so whether and when the screen closes is left to those view model
    // methods.
    FieldSettingsContent(
        fieldName = fieldName,
        fieldId = fieldId,
        collectionId = collectionId,
        uiState = uiState,
        isPro = isPro,
        onBackClick = { viewModel.handleBackNavigation { navStore.navigateBack() } },
        onSaveClick = { viewModel.saveField { navStore.navigateBack() } },
        onFieldLabelChange = viewModel::updateFieldLabel,
        onFieldTypeChange = viewModel::updateFieldType,
        onFieldAttributesChange = viewModel::updateFieldAttributes,
        onRequiredToggle = viewModel::toggleRequired,
        onDiscardChanges = { viewModel.confirmDiscardChanges { navStore.navigateBack() } },
        onDismissDiscardDialog = viewModel::hideDiscardDialog,
        onOptionReorder = viewModel::updateFieldOptionsInState,
        onOptionDelete = viewModel::deleteFieldOption,
        onCreateOption = viewModel::createOption,
        onConfirmDeleteOption = viewModel::confirmDeleteOption,
        onDismissDeleteOptionDialog = viewModel::dismissDeleteOptionDialog,
        onShowRestriction = { viewModel.showMultiSelectRestriction() },
        onRestrictionDismiss = { viewModel.dismissRestrictionSheet() },
        onUpgradeClick = { viewModel.dismissRestrictionSheet(); navStore.navigate(PaywallNavKey()) }
    )

    // The sheet sits outside FieldSettingsContent and is shown whenever restrictionType is
    // non-null; only the MultiSelect restriction receives the current dropdown options, and every
    // other type gets an empty list.
    uiState.restrictionType?.let { restrictionType ->
        RestrictionBottomSheet(
            sheetState = sheetState,
            onDismiss = { viewModel.dismissRestrictionSheet() },
            onUpgradeClick = { viewModel.dismissRestrictionSheet(); navStore.navigate(PaywallNavKey()) },
            restrictionType = restrictionType,
            dropdownOptions = if (restrictionType is RestrictionType.MultiSelect) uiState.dropdowns else emptyList()
        )
    }
}

/**
 * Main content layout for field settings screen.
 */
@Composable
private fun FieldSettingsContent(
    fieldName: String,
    fieldId: String,
    collectionId: String,
    uiState: FieldEditUiState,
    isPro: Boolean,
    onBackClick: () -> Unit,
    onSaveClick: () -> Unit,
    onFieldLabelChange: (String) -> Unit,
    onFieldTypeChange: (FieldType) -> Unit,
    onFieldAttributesChange: (FieldAttributes) -> Unit,
    onRequiredToggle: () -> Unit,
    onDiscardChanges: () -> Unit,
    onDismissDiscardDialog: () -> Unit,
    onOptionReorder: (List<Dropdown>) -> Unit = { _ -> },
    onOptionDelete: (String) -> Unit = { _ -> },
    onCreateOption: () -> Unit = {},
    onConfirmDeleteOption: () -> Unit = {},
    onDismissDeleteOptionDialog: () -> Unit = {},
    onShowRestriction: () -> Unit = {},
    onRestrictionDismiss: () -> Unit = {},
    onUpgradeClick: () -> Unit = {}
) {
    // The host state is remembered so it survives recomposition and keeps any snackbar already on
    // screen.
    val snackbarHostState = remember { SnackbarHostState() }
    // Keyed on the message itself, so the effect reruns only when errorMessage changes; the same
    // text set twice in a row does not show a second snackbar, and a new message cancels the
    // coroutine still waiting on the previous one.
    LaunchedEffect(uiState.errorMessage) {
        uiState.errorMessage?.let { snackbarHostState.showSnackbar(it) }
    }
    Scaffold(
        topBar = {
            BasicTopAppBar(
                title = if (fieldName.isBlank()) {
                    // A blank fieldName, for example "" or "  ", selects the add-field title; any
                    // other name is inserted into the formatted settings title.
                    stringResource(R.string.add_field_title)
                } else {
                    stringResource(
                        R.string.field_settings_title_format,
                        fieldName
                    )
                },
                showNavigationIcon = true,
                onNavigationClick = onBackClick,
                actions = {
                    IconButton(onClick = onSaveClick, enabled = !uiState.isLoading) {
                        // The save action is disabled while isLoading is true, so a save cannot be
                        // triggered again until loading ends.
                        Icon(imageVector = Icons.Rounded.Check, contentDescription = stringResource(R.string.action_save))
                    }
                }
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) }
    ) { paddingValues ->
        if (uiState.isLoading && uiState.fieldLabel.isEmpty()) {
            // The full-screen spinner replaces the form only when loading and the label is still
            // empty; loading with a label such as "Price" keeps the form visible so edits are not
            // hidden during a save.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValues),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator()
            }
        } else {
            // Scaffold padding is applied before verticalScroll so the insets stay outside the
            // scrolling area, while the horizontal 16.dp comes after it and pads the scrolled
            // content instead.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValues)
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 16.dp),
                verticalArrangement = Arrangement.spacedBy(24.dp)
            ) {
                // Arrangement.spacedBy adds 24.dp between children but none before the first, so
                // this spacer supplies the top gap.
                Spacer(Modifier.height(8.dp))

                // The text field shows uiState.fieldLabel and reports each keystroke upward; it
                // keeps no local copy, so the typed text appears only after the view model updates
                // the label.
                AppOutlinedTextField(
                    value = uiState.fieldLabel,
                    onValueChange = onFieldLabelChange,
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                    label = { Text(stringResource(R.string.label)) },
                    colors = OutlinedTextFieldDefaults.colors()
                )

                // Field type selector — editable in NEW mode only
                FieldTypeSelector(
                    type = uiState.fieldType,
                    enabled = uiState.mode == FieldEditMode.NEW,
                    onTypeChange = onFieldTypeChange
                )

                // Required toggle — hidden for Boolean and Image
                if (uiState.fieldType != FieldTypeBoolean && uiState.fieldType != FieldTypeImage) {
                    // The required row is left out entirely for the two excluded types rather than
                    // disabled, so isRequired is neither shown nor toggled for them here.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The weight gives the label column all remaining width, so long
                        // description text wraps instead of pushing the switch off the row's end.
                        Column(modifier = Modifier.weight(1f)) {
                            Text(
                                text = stringResource(R.string.required),
                                style = MaterialTheme.typography.bodyLarge,
                                color = MaterialTheme.colorScheme.onSurface
                            )
                            Text(
                                text = stringResource(R.string.field_required_description),
                                style = MaterialTheme.typography.bodyMedium,
                                color = MaterialTheme.colorScheme.onSurfaceVariant
                            )
                        }
                        // The new checked value is ignored and only a toggle is requested, so the
                        // switch position always mirrors uiState.isRequired after the view model
                        // flips it.
                        AppSwitch(
                            checked = uiState.isRequired,
                            onCheckedChange = { onRequiredToggle() }
                        )
                    }
                }

                // Type-specific attributes
                FieldAttributesSection(
                    type = uiState.fieldType,
                    attributes = uiState.fieldAttributes,
                    onAttributesChange = onFieldAttributesChange,
                    fieldId = fieldId,
                    collectionId = collectionId,
                    isPro = isPro,
                    onShowRestriction = onShowRestriction,
                    dropdowns = uiState.dropdowns,
                    onOptionReorder = onOptionReorder,
                    onOptionDelete = onOptionDelete,
                    onCreateOption = onCreateOption
                )
            }
        }
    }

    // Visibility is driven only by showDiscardDialog; confirming runs the discard path that ends
    // in navigateBack, and dismissing only clears the flag.
    ConfirmDialog(
        visible = uiState.showDiscardDialog,
        title = stringResource(R.string.discard_changes_title),
        message = stringResource(R.string.discard_changes_message),
        confirmText = stringResource(R.string.action_discard),
        onConfirm = onDiscardChanges,
        onDismiss = onDismissDiscardDialog
    )

    // Delete option confirmation
    ConfirmDialog(
        visible = uiState.showDeleteOptionDialog,
        title = stringResource(R.string.dropdown_delete_option_title),
        message = stringResource(R.string.dropdown_delete_option_with_values_message, uiState.pendingDeleteOptionLabel ?: ""),
        confirmText = stringResource(R.string.action_delete),
        onConfirm = onConfirmDeleteOption,
        onDismiss = onDismissDeleteOptionDialog
    )
}

/**
 * Shows the current type in a read-only field that opens a menu of selectable types when enabled;
 * when disabled, a tap shows a toast and the trailing icon is dimmed to 0.38 alpha of onSurface.
 */
@Composable
private fun FieldTypeSelector(
    type: FieldType,
    enabled: Boolean,
    onTypeChange: (FieldType) -> Unit
) {
    // Menu open state is local UI state held with remember, not in the view model, so it resets to
    // closed whenever the selector leaves composition.
    var expanded by remember { mutableStateOf(false) }
    val context = LocalContext.current

    Box(contentAlignment = Alignment.TopStart) {
        // A tap toggles the menu only when enabled, so tapping again while open closes it; in edit
        // mode the tap shows the cannot-change toast and the menu stays closed.
        AppReadOnlyTextField(
            value = type.getLabel(),
            onClick = {
                if (enabled) expanded = !expanded
                else context.showToast(context.getString(R.string.field_type_cannot_change_in_edit))
            },
            label = stringResource(R.string.field_type_label),
            placeholder = stringResource(R.string.field_type_hint),
            enabled = enabled,
            trailingIcon = {
                Icon(
                    imageVector = Icons.Default.UnfoldMore,
                    contentDescription = null,
                    tint = if (enabled) MaterialTheme.colorScheme.onSurfaceVariant
                           else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.38f)
                )
            },
            modifier = Modifier.fillMaxWidth()
        )

        // The menu is a sibling in the same Box aligned TopStart, so it anchors to the text
        // field's top-start corner; it is fixed at 300.dp wide rather than matching the field.
        AppDropdownMenu(
            expanded = expanded,
            onDismissRequest = { expanded = false },
            modifier = Modifier.width(300.dp)
        ) {
            // Image is excluded from the selectable types
            FieldType.entries.filter { it != FieldTypeImage }.forEach { fieldType ->
                DropdownMenuItem(
                    text = {
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(12.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Menu icons always use onSurfaceVariant, whatever tint other callers
                            // pass to FieldTypeIcon.
                            FieldTypeIcon(fieldType, MaterialTheme.colorScheme.onSurfaceVariant)
                            Text(
                                text = fieldType.getLabel(),
                                style = MaterialTheme.typography.bodyLarge
                            )
                        }
                    },
                    onClick = {
                        onTypeChange(fieldType)
                        expanded = false
                    }
                )
            }
        }
    }
}

/**
 * Draws the icon for a field type. Number and Barcode use drawable resources, and every other type
 * falls through to the FieldType.icon vector, so the vectors that extension maps for those two
 * types are never drawn through this function.
 */
@Composable
fun FieldTypeIcon(fieldType: FieldType, tint: Color = MaterialTheme.colorScheme.onSurfaceVariant) {
    when (fieldType) {
        FieldTypeNumber -> {
            Icon(
                painter = painterResource(id = R.drawable.outline_123_24),
                contentDescription = null,
                tint = tint
            )
        }

        FieldTypeBarcode -> {
            Icon(
                painter = painterResource(id = R.drawable.outline_barcode_24),
                contentDescription = null,
                tint = tint
            )
        }

        else -> {
            // Every type not matched above, including Image, reaches this branch and uses the
            // vector from the icon extension below.
            Icon(imageVector = fieldType.icon, contentDescription = null, tint = tint)
        }
    }
}

/**
 * Written as a when expression with no else branch, so the compiler requires a case for every
 * FieldType, and adding a new type fails to build until it is mapped here.
 */
val FieldType.icon: ImageVector
    get() = when (this) {
        FieldTypeText -> Icons.Rounded.TextFields
        FieldTypeNumber -> Icons.Rounded.TextFields
        FieldTypeCurrency -> Icons.Rounded.AttachMoney
        FieldTypeBoolean -> Icons.Rounded.ToggleOn
        FieldTypeDate -> Icons.Rounded.CalendarMonth
        FieldTypeColor -> Icons.Rounded.Palette
        FieldTypeDropDown -> Icons.Rounded.FormatListNumbered
        FieldTypeBarcode -> Icons.Rounded.TextFields
        FieldTypeQuantity -> Icons.Rounded.ExposurePlus1
        FieldTypeRating -> Icons.Rounded.Star
        FieldTypeImage -> Icons.Rounded.Colorize
        FieldTypeHyperlink -> Icons.Rounded.Link
    }

/**
 * Chooses the attributes editor for the current type. Each branch safe-casts the shared attributes
 * to that type's Attr and falls back to a default Attr when the cast fails. For example, if the
 * state still holds FieldTypeText.Attr while type is FieldTypeDate, the date section gets
 * FieldTypeDate.Attr(). That fallback is rebuilt on every recomposition and never written to
 * uiState here.
 */
@Composable
private fun FieldAttributesSection(
    type: FieldType,
    attributes: FieldAttributes,
    onAttributesChange: (FieldAttributes) -> Unit,
    fieldId: String,
    collectionId: String,
    isPro: Boolean,
    onShowRestriction: () -> Unit,
    dropdowns: List<Dropdown> = emptyList(),
    onOptionReorder: (List<Dropdown>) -> Unit = { _ -> },
    onOptionDelete: (String) -> Unit = { _ -> },
    onCreateOption: () -> Unit = {}
) {
    when (type) {
        FieldTypeText -> TextAttributesSection(
            attributes = attributes as? FieldTypeText.Attr ?: FieldTypeText.Attr(),
            onAttributesChange = onAttributesChange
        )

        FieldTypeNumber -> NumberAttributesSection(
            attributes = attributes as? FieldTypeNumber.Attr
                ?: FieldTypeNumber.Attr(),
            onAttributesChange = onAttributesChange
        )

        FieldTypeCurrency -> CurrencyAttributesSection(
            attributes = (attributes as? FieldTypeCurrency.Attr)
                ?: FieldTypeCurrency.Attr(),
            onAttributesChange = onAttributesChange
        )

        FieldTypeBoolean -> BooleanAttributesSection(
            attributes = (attributes as? FieldTypeBoolean.Attr)
                ?: FieldTypeBoolean.Attr(),
            onAttributesChange = onAttributesChange
        )

        FieldTypeDate -> DateAttributesSection(
            attributes = (attributes as? FieldTypeDate.Attr)
                ?: FieldTypeDate.Attr(),
            onAttributesChange = onAttributesChange
        )

        FieldTypeColor -> ColorAttributesSection(
            attributes = (attributes as? FieldTypeColor.Attr)
                ?: FieldTypeColor.Attr(),
            onAttributesChange = onAttributesChange
        )

        // The dropdown editor is the only section that gets the field and collection ids, the pro
        // flag, the restriction callback and the option list with its reorder, delete and create
        // callbacks; every other section gets just its attributes and the change callback.
        FieldTypeDropDown -> DropDownAttributesSection(
            attr = (attributes as? FieldTypeDropDown.Attr)
                ?: FieldTypeDropDown.Attr(),
            onAttributesChange = onAttributesChange,
            fieldId = fieldId,
            collectionId = collectionId,
            isPro = isPro,
            onShowRestriction = onShowRestriction,
            options = dropdowns,
            onOptionReorder = onOptionReorder,
            onOptionDelete = onOptionDelete,
            onCreateOption = onCreateOption
        )

        FieldTypeBarcode -> BarcodeAttributesSection(
            attributes = (attributes as? FieldTypeBarcode.Attr)
                ?: FieldTypeBarcode.Attr(),
            onAttributesChange = onAttributesChange
        )

        FieldTypeQuantity -> QuantityAttributesSection(
            attr = (attributes as? FieldTypeQuantity.Attr)
                ?: FieldTypeQuantity.Attr(),
            onAttributesChange = onAttributesChange
        )

        FieldTypeRating -> RatingAttributesSection(
            attributes = (attributes as? FieldTypeRating.Attr)
                ?: FieldTypeRating.Attr(),
            onAttributesChange = onAttributesChange
        )

        // Image gets no attributes or callback, so this branch can never send an attributes change
        // upward.
        FieldTypeImage -> ImageAttributesSection()

        FieldTypeHyperlink -> HyperlinkAttributesSection(
            attributes = (attributes as? FieldTypeHyperlink.Attr)
                ?: FieldTypeHyperlink.Attr(),
            onAttributesChange = onAttributesChange,
        )
    }
}

@Preview
@Composable
private fun FieldEditScreenPreview() {
    AppTheme {
    }
}
