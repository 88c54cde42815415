/*
 * Lets the user choose which fields of a collection are visible and shows a preview of one item
 * card drawn in the current view type. ItemsViewScreen gets the view model, collects its uiState
 * and starts loadFields for the collection. It then either shows the unsupported-field dialog or
 * passes state and callbacks to ViewConfigurationContent. ViewConfigurationContent holds no state
 * of its own: it draws a loading indicator or a lazy list of the preview, a hint and one row per
 * field. Each checkbox tap goes back as a field id to toggleFieldVisibility, so the checked state
 * lives only in uiState.selectedFieldIds.
 */
package com.ixvebex.collections.ui.items.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.surfaceColorAtElevation
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.ixvebex.collections.R
import com.ixvebex.collections.core.components.AppBackPressHandler
import com.ixvebex.collections.core.components.BasicTopAppBar
import com.ixvebex.collections.core.components.LoadingIndicator
import com.ixvebex.collections.core.components.UnsupportedFieldDialog
import com.ixvebex.collections.core.data.analytics.AppAnalytics
import com.ixvebex.collections.core.data.model.Item
import com.ixvebex.collections.core.data.model.ItemsViewType
import com.ixvebex.collections.core.data.model.field.Field
import com.ixvebex.collections.core.data.model.field.FieldSpecs
import com.ixvebex.collections.core.data.model.field.types.FieldTypeCurrency
import com.ixvebex.collections.core.data.model.field.types.FieldTypeDropDown
import com.ixvebex.collections.core.data.model.field.types.FieldTypeImage
import com.ixvebex.collections.core.data.model.field.types.FieldTypeText
import com.ixvebex.collections.core.data.model.field.FieldValue
import com.ixvebex.collections.core.data.repositories.ThumbAspectRatio
import com.ixvebex.collections.core.di.DI
import com.ixvebex.collections.core.navigation.LocalNavBackStackStore
import com.ixvebex.collections.core.theme.AppTheme
import com.ixvebex.collections.core.utils.openAppInStore
import com.ixvebex.collections.ui.items.components.ItemCard
import com.ixvebex.collections.ui.items.components.ItemGridCard

/**
 * Entry composable for one collection; collectionId keys the loading effect and is also passed
 * with every toggle so the view model knows which collection the field belongs to.
 */
@Composable
fun ItemsViewScreen(collectionId: String) {
    val context = LocalContext.current
    val appStore = LocalNavBackStackStore.current
    // The factory lambda runs only when the ViewModelStoreOwner has no ItemsViewViewModel yet, so
    // recompositions get the same instance back instead of building a new one from DI.
    val viewModel: ItemsViewViewModel = viewModel { DI.provideViewConfigurationViewModel() }
    // Each new ItemsViewState emitted by the view model recomposes this function, which is how
    // dialog visibility, loading and checkbox states reach the UI.
    val uiState by viewModel.uiState.collectAsState()
    
    // Load data when screen opens
    LaunchedEffect(collectionId) {
        // Because the effect is keyed on collectionId, the analytics signal and the load run once
        // when the screen enters and again only if a different collectionId arrives, not on every
        // recomposition.
        AppAnalytics.signal("visible_fields_screen_enter")
        // The load starts after the analytics signal, inside the effect's coroutine scope.
        viewModel.loadFields(collectionId)
    }
    
    // Show overlay dialog if unsupported fields exist
    if (uiState.unsupportedFieldDialogState.isVisible) {
        // The dialog is in the if branch, so the list is not composed at all while it shows.
        // isVisible is always true here because the branch already checked the flag. Update opens
        // the store listing and leaves the dialog flag as it is, while dismiss both clears the
        // flag and leaves the screen.
        com.ixvebex.collections.core.components.UnsupportedFieldDialog(
            isVisible = true,
            onUpdateClick = { context.openAppInStore() },
            onDismiss = {
                viewModel.dismissUnsupportedFieldDialog()
                appStore.navigateBack()
            }
        )
    } else {
        // currentViewType is taken out of uiState and passed on its own. The two preview getters
        // are passed as lambdas, so the view model is asked for preview data only when the preview
        // item composes.
        ViewConfigurationContent(
            uiState = uiState,
            currentViewType = uiState.currentViewType,
            onBackClick = { appStore.navigateBack() },
            onFieldToggle = { fieldId ->
                viewModel.toggleFieldVisibility(fieldId, collectionId)
            },
            getPreviewFieldValues = { viewModel.getPreviewFieldValues() },
            getPreviewItem = { viewModel.getPreviewItem() }
        )
    }
}

@Composable
@OptIn(ExperimentalMaterial3Api::class)
internal fun ViewConfigurationContent(
    uiState: ItemsViewState,
    currentViewType: ItemsViewType,
    onBackClick: () -> Unit,
    onFieldToggle: (String) -> Unit,
    getPreviewFieldValues: () -> List<FieldValue>,
    getPreviewItem: () -> Item
) {
    // The same scroll behavior goes to the top bar and, through nestedScroll, to the list, so the
    // pinned bar reacts to list scrolling while staying in place.
    val scrollBehavior = TopAppBarDefaults.pinnedScrollBehavior()
    
    // Handle system back button
    AppBackPressHandler(enabled = true, onBack = onBackClick)
    
    // Scaffold measures the top bar and hands its space in paddingValues; the loading indicator
    // and the list both apply it so nothing is drawn under the bar.
    Scaffold(
        topBar = {
            BasicTopAppBar(
                title = stringResource(R.string.visible_fields),
                showBackButton = true,
                onBackClick = onBackClick,
                scrollBehavior = scrollBehavior
            )
        }
    ) { paddingValues ->
        if (uiState.isLoading) {
            // While loading, neither the preview nor the field rows are composed, so the preview
            // getters are not called yet.
            LoadingIndicator(modifier = Modifier.padding(paddingValues))
        } else {
            // The list order is preview, divider, hint, divider, one row per field, then a closing
            // divider. Spacing is zero, so the dividers alone separate the parts.
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValues)
                    .nestedScroll(scrollBehavior.nestedScrollConnection),
                verticalArrangement = Arrangement.spacedBy(0.dp)
            ) {
                // Preview Section (fixed at top of list, scrollable with content)
                item {
                    // Both getters are called while this item composes, so the card shows whatever
                    // field values and item the view model returns at that moment rather than a
                    // copy kept in uiState.
                    PreviewSection(
                        fieldValues = getPreviewFieldValues(),
                        item = getPreviewItem(),
                        currentViewType = currentViewType,
                        modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)
                    )
                }
                
                item {
                    // Same thickness and color as the dividers inside field rows, so every line in
                    // the list looks alike.
                    HorizontalDivider(thickness = 0.5.dp, color = MaterialTheme.colorScheme.outlineVariant)
                }
                
                // Hint text
                item {
                    Text(
                        text = stringResource(R.string.visible_fields_description),
                        modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
                
                item {
                    // Separates the hint from the field rows below.
                    HorizontalDivider(thickness = 0.5.dp, color = MaterialTheme.colorScheme.outlineVariant)
                }
                
                // Field List
                items(
                    items = uiState.fields,
                    key = { it.id }
                ) { field ->
                    FieldSelectionItem(
                        field = field,
                        isSelected = field.id in uiState.selectedFieldIds,
                        isLast = field == uiState.fields.last(),
                        onToggle = { onFieldToggle(field.id) }
                    )
                }
                
                // The field rows above are keyed by id, and a row counts as last when it equals
                // fields.last(). The last row draws no divider of its own, so this item is the
                // only line under it; with three fields, rows one and two draw theirs and this one
                // closes the list. With an empty field list no rows compose, so last() is never
                // evaluated.
                item {
                    HorizontalDivider(thickness = 0.5.dp, color = MaterialTheme.colorScheme.outlineVariant)
                }
            }
        }
    }
}

/**
 * Draws one sample item the way the chosen view type would show it, always with square thumbnails.
 * GRID and THUMBNAIL use the same ItemGridCard setup and differ only in showLabels. TABLE shows
 * just the view type's name instead of a card.
 */
@Composable
private fun PreviewSection(
    fieldValues: List<FieldValue>,
    item: Item,
    currentViewType: ItemsViewType,
    modifier: Modifier = Modifier
) {
    // The caller's modifier carries the outer padding; the title and the card stack inside it.
    Column(
        modifier = modifier
    ) {
        Text(
            text = stringResource(R.string.preview),
            style = MaterialTheme.typography.titleMedium,
            color = MaterialTheme.colorScheme.onSurface,
            modifier = Modifier.padding(bottom = 12.dp)
        )
        
        when (currentViewType) {
            ItemsViewType.LIST -> {
                // LIST gets a full-width card tinted at 4.dp elevation, wrapping ItemCard with
                // 8.dp of inner padding.
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    colors = CardDefaults.cardColors(
                        containerColor = MaterialTheme.colorScheme.surfaceColorAtElevation(4.dp)
                    )
                ) {
                    ItemCard(
                        item = item,
                        fieldValues = fieldValues,
                        aspectMode = ThumbAspectRatio.SQUARE,
                        modifier = Modifier.padding(8.dp)
                    )
                }
            }
            ItemsViewType.GRID -> {
                // The Row centers a card of fixed width instead of letting it stretch to full
                // width the way the list card does.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.Top
                ) {
                    // 150.dp caps the card width; the card's height follows from ItemGridCard's
                    // content.
                    Card(
                        modifier = Modifier.width(150.dp),
                        colors = CardDefaults.cardColors(
                            containerColor = MaterialTheme.colorScheme.surfaceColorAtElevation(4.dp)
                        )
                    ) {
                        // showLabels is true here, so field labels appear with the values. Click
                        // and long-click handlers do nothing, and imageUrl is passed as null.
                        ItemGridCard(
                            item = item,
                            fieldValues = fieldValues,
                            aspectMode = ThumbAspectRatio.SQUARE,
                            showLabels = true,
                            imageUrl = null,
                            onClick = {},
                            onLongClick = {},
                            modifier = Modifier.padding(4.dp)
                        )
                    }
                }
            }
            ItemsViewType.THUMBNAIL -> {
                // Same centered 150.dp layout as the GRID branch.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.Top
                ) {
                    Card(
                        modifier = Modifier.width(150.dp),
                        colors = CardDefaults.cardColors(
                            containerColor = MaterialTheme.colorScheme.surfaceColorAtElevation(4.dp)
                        )
                    ) {
                        // Identical to the GRID call except showLabels is false, which is the only
                        // visible difference between the two previews.
                        ItemGridCard(
                            item = item,
                            fieldValues = fieldValues,
                            aspectMode = ThumbAspectRatio.SQUARE,
                            showLabels = false,
                            imageUrl = null,
                            onClick = {},
                            onLongClick = {},
                            modifier = Modifier.padding(4.dp)
                        )
                    }
                }
            }
            ItemsViewType.TABLE -> {
                // No card is drawn for TABLE; only the view type's name string appears under the
                // preview title.
                Text(
                    text = stringResource(R.string.view_type_table),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurface,
                    modifier = Modifier.padding(16.dp)
                )
            }
        }
    }
}

/**
 * One selectable field row: a checked box means the field is visible, its id is in
 * selectedFieldIds.
 */
@Composable
internal fun FieldSelectionItem(
    field: Field,
    isSelected: Boolean,
    isLast: Boolean,
    onToggle: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The row and its optional divider stack in one column, so each list entry carries its own
    // bottom line.
    Column(modifier = modifier) {
        // Every row is a fixed 56.dp tall, with 12.dp between the checkbox and the text column.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(56.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The new checked value is ignored and the field is toggled instead. The box updates
            // only after selectedFieldIds comes back changed in uiState. Only the checkbox reacts to
            // taps, not the rest of the row.
            Checkbox(
                checked = isSelected,
                onCheckedChange = { onToggle() }
            )
            
            // weight(1f) gives the text column all the width left after the checkbox and spacing,
            // so long labels stay inside the row.
            Column(
                modifier = Modifier.weight(1f)
            ) {
                // The label is the user-facing name from the field's specs.
                Text(
                    text = field.fieldSpecs.label,
                    style = MaterialTheme.typography.bodyLarge,
                    color = MaterialTheme.colorScheme.onSurface
                )
                // The second line names the field's type through getLabel, shown in a smaller and
                // muted style.
                Text(
                    text = field.fieldSpecs.fieldType.getLabel(),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }
        
        // Leaving out the divider on the last row avoids a double line, because the list's closing
        // divider sits directly below it.
        if (!isLast) {
            HorizontalDivider(
                thickness = 0.5.dp,
                color = MaterialTheme.colorScheme.outlineVariant
            )
        }
    }
}

/**
 * With f2 left out of selectedFieldIds, "Status" renders unchecked while the other two render checked. Empty
 * field values give a preview card with no data.
 */
@Preview(showBackground = true)
@Composable
private fun ItemsViewScreenPreview() {
    // AppTheme wraps the content so MaterialTheme colors and typography resolve as they do in the
    // app.
    AppTheme {
        // Fixed state and no-op callbacks stand in for the view model. Tapping a checkbox in the
        // preview changes nothing, since onFieldToggle ignores the id and selectedFieldIds is a
        // constant set.
        ViewConfigurationContent(
            uiState = ItemsViewState(
                fields = listOf(
                    Field(
                        id = "f1",
                        collectionId = "col1",
                        fieldSpecs = FieldSpecs(
                            label = "Title",
                            fieldType = FieldTypeText,
                            fieldAttributes = FieldTypeText.defaultAttr,
                            required = true,
                            orderIndex = 0
                        ),
                        createdAt = "",
                        config = ""
                    ),
                    Field(
                        id = "f2",
                        collectionId = "col1",
                        fieldSpecs = FieldSpecs(
                            label = "Status",
                            fieldType = FieldTypeDropDown,
                            fieldAttributes = FieldTypeDropDown.defaultAttr,
                            required = false,
                            orderIndex = 1
                        ),
                        createdAt = "",
                        config = ""
                    ),
                    Field(
                        id = "f3",
                        collectionId = "col1",
                        fieldSpecs = FieldSpecs(
                            label = "Photo",
                            fieldType = FieldTypeImage,
                            fieldAttributes = FieldTypeImage.defaultAttr,
                            required = false,
                            orderIndex = 2
                        ),
                        createdAt = "",
                        config = ""
                    )
                ),
                selectedFieldIds = setOf("f1", "f3")
            ),
            currentViewType = ItemsViewType.LIST,
            onBackClick = {},
            onFieldToggle = {},
            getPreviewFieldValues = { emptyList() },
            getPreviewItem = { Item(id = "preview_item", collectionId = "col1", name = "Preview", createdAt = "", updatedAt = "") }
        )
    }
}

/**
 * Both ids selected, so both fields render checked beneath the grid-style preview card.
 */
@Preview(showBackground = true)
@Composable
private fun ItemsViewScreenGridPreview() {
    // Uses the same theme wrapper as the list preview, so the two can be compared side by side.
    AppTheme {
        // With currentViewType set to GRID, PreviewSection takes the labeled ItemGridCard branch.
        // The empty field-value list leaves the card with no field data shown.
        ViewConfigurationContent(
            uiState = ItemsViewState(
                fields = listOf(
                    Field(
                        id = "f1",
                        collectionId = "col1",
                        fieldSpecs = FieldSpecs(
                            label = "Name",
                            fieldType = FieldTypeText,
                            fieldAttributes = FieldTypeText.defaultAttr,
                            required = true,
                            orderIndex = 0
                        ),
                        createdAt = "",
                        config = ""
                    ),
                    Field(
                        id = "f2",
                        collectionId = "col1",
                        fieldSpecs = FieldSpecs(
                            label = "Price",
                            fieldType = FieldTypeCurrency,
                            fieldAttributes = FieldTypeCurrency.defaultAttr,
                            required = false,
                            orderIndex = 1
                        ),
                        createdAt = "",
                        config = ""
                    )
                ),
                selectedFieldIds = setOf("f1", "f2")
            ),
            currentViewType = ItemsViewType.GRID,
            onBackClick = {},
            onFieldToggle = {},
            getPreviewFieldValues = { emptyList() },
            getPreviewItem = { Item(id = "preview_item", collectionId = "col1", name = "Preview", createdAt = "", updatedAt = "") }
        )
    }
}
