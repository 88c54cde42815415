/*
 * Shows one item of a collection and lets the user share it, edit it or open its images.
 * ItemDetailsScreen gets its ViewModel from the DI factory, collects its UI state and starts
 * loading the item. It then shows either the unsupported-field dialog or ItemDetailsContent, which
 * picks a loading, empty or details layout. ItemDetailsView lays out a lazy list: a header with
 * the name and an image pager, then the description, then one row per visible field.
 * getVisibleFieldValues and hasVisibleValue decide which fields get a row, and every value of one
 * dropdown field is merged into a single DropdownFieldDisplay row.
 */
package com.ixvebex.collections.ui.itemdetails

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.compose.runtime.collectAsState
import coil3.compose.AsyncImage
import com.ixvebex.collections.core.components.AppBackPressHandler
import com.ixvebex.collections.core.components.ColoredTextChip
import com.ixvebex.collections.core.components.EmptyState
import com.ixvebex.collections.core.components.ImageIndicator
import com.ixvebex.collections.core.components.LoadingIndicator
import com.ixvebex.collections.core.components.BasicTopAppBar
import com.ixvebex.collections.core.components.UnsupportedFieldDialog
import com.ixvebex.collections.core.data.analytics.AppAnalytics
import com.ixvebex.collections.core.data.model.field.FieldValue
import com.ixvebex.collections.core.data.model.field.SystemKey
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
import com.ixvebex.collections.core.navigation.EditItemNavKey
import com.ixvebex.collections.core.navigation.ImageViewerNavKey
import com.ixvebex.collections.core.navigation.NavBackStackStore
import com.ixvebex.collections.core.navigation.LocalNavBackStackStore
import com.ixvebex.collections.core.theme.AppTheme
import com.ixvebex.collections.core.utils.copyToClipboard
import com.ixvebex.collections.core.utils.openAppInStore
import com.ixvebex.collections.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Screen for viewing item details
 *
 * @param itemId ID of the item to display
 * @param collectionId ID of the parent collection
 */
@Composable
fun ItemDetailsScreen(
    itemId: String,
    collectionId: String
) {
    // The context is captured here so that the dialog's store callback and the share lambda can
    // use it outside composition.
    val context = LocalContext.current
    // This scope is tied to the composition, so a share coroutine launched from it is cancelled
    // when the screen leaves composition.
    val coroutineScope = rememberCoroutineScope()
    // The back stack store is used for going back and for opening the edit and image viewer
    // screens.
    val navigationController: NavBackStackStore = LocalNavBackStackStore.current

    // Create ViewModel using the factory
    val viewModel: ItemDetailsViewModel = viewModel(
        factory = viewModelFactory {
            // A ViewModel factory runs only when the owner has no ItemDetailsViewModel yet. A
            // later recomposition with other ids gets the existing instance, which still holds the
            // ids it was built with.
            initializer {
                // The collection and item ids are bound into the ViewModel here, so
                // loadItemDetails takes no arguments.
                DI.provideItemDetailsViewModel(
                    collectionId,
                    itemId
                )
            }
        }
    )

    // Each new state emitted by the ViewModel recomposes everything below that reads uiState.
    val uiState by viewModel.uiState.collectAsState()

    // Load item details
    LaunchedEffect(itemId) {
        // The effect is keyed on itemId, so it runs on first composition and again only when
        // itemId changes. It is cancelled when the screen leaves composition.
        viewModel.loadItemDetails()
    }

    // While the dialog is visible it replaces the whole details content, so no top bar or fields
    // are shown behind it.
    if (uiState.unsupportedFieldDialogState.isVisible) {
        // Dismissing the dialog clears its flag in the ViewModel first and then leaves the screen.
        // Choosing update opens the store without closing the dialog.
        UnsupportedFieldDialog(
            isVisible = true,
            onUpdateClick = {
                context.openAppInStore()
            },
            onDismiss = {
                viewModel.dismissUnsupportedFieldDialog()
                navigationController.navigateBack()
            }
        )
    } else {
        // tryToShare is called on every recomposition, so the share lambda always captures the
        // latest uiState.
        ItemDetailsContent(
            uiState = uiState,
            onBackClick = { navigationController.navigateBack() },
            onEditClick = { navigationController.navigate(EditItemNavKey(itemId, collectionId)) },
            onShareClick = tryToShare(context, uiState, viewModel, coroutineScope),
            getImageUrl = viewModel::getImageUrl,
            navigationController = navigationController,
            canEditItems = viewModel.canEditItems()
        )
    }
}

/**
 * Builds the share action for the current state. It does nothing while item is null. The image
 * list is the paths of itemMedia, or the single imagePath when there is no media; for example, no
 * media and imagePath "a.jpg" gives ["a.jpg"].
 */
private fun tryToShare(
    context: Context,
    uiState: ItemDetailsUiState,
    viewModel: ItemDetailsViewModel,
    coroutineScope: CoroutineScope,
): () -> Unit = {
    uiState.item?.let { item ->
        val imagePaths =
            uiState.itemMedia.map { it.path }.ifEmpty { listOfNotNull(item.imagePath) }
        // Only the first image gets a resolved URL. With no images the URL is an empty string, not
        // null.
        val firstImageUrl = imagePaths.firstOrNull()
            ?.let { viewModel.getImageUrl(it) } ?: ""
        // Sharing runs in the composition scope, so it is cancelled if the screen is disposed
        // mid-share.
        coroutineScope.launch {
            shareItemFromUiState(
                context,
                item,
                uiState,
                imagePaths,
                firstImageUrl
            )
        }
    }
}

/**
 * Content of the Details Screen
 *
 * @param uiState Current UI state
 * @param onBackClick Callback for back navigation
 * @param onEditClick Callback to edit the item
 * @param onShareClick Callback to share the item
 */
@Composable
internal fun ItemDetailsContent(
    uiState: ItemDetailsUiState,
    onBackClick: () -> Unit,
    onEditClick: () -> Unit,
    onShareClick: () -> Unit,
    getImageUrl: (String) -> String,
    navigationController: NavBackStackStore,
    canEditItems: Boolean
) {
    // Top bar stays pinned while the content scrolls
    val scrollBehavior: TopAppBarScrollBehavior = TopAppBarDefaults.pinnedScrollBehavior()

    // The handler is always enabled, so system back takes the same path as the toolbar back arrow.
    AppBackPressHandler(enabled = true, onBack = onBackClick)

    Scaffold(
        topBar = {
            BasicTopAppBar(
                title = stringResource(R.string.item_details_title),
                showBackButton = true,
                onBackClick = onBackClick,
                scrollBehavior = scrollBehavior,
                actions = {
                    if (uiState.item != null) {
                        // The share button appears only once an item is loaded, so tryToShare's
                        // null check is a second guard.
                        IconButton(onClick = onShareClick) {
                            Icon(
                                painter = painterResource(id = R.drawable.ic_share),
                                contentDescription = stringResource(
                                    R.string.action_share
                                )
                            )
                        }
                    }
                }
            )
        },
        floatingActionButton = {
            if (uiState.item != null && canEditItems) {
                // The edit button needs both a loaded item and edit permission; if either is
                // missing, no button is shown.
                FloatingActionButton(
                    onClick = onEditClick,
                    containerColor = MaterialTheme.colorScheme.primary,
                    contentColor = MaterialTheme.colorScheme.onPrimary
                ) {
                    Icon(
                        painter = painterResource(id = R.drawable.ic_edit),
                        contentDescription = stringResource(R.string.action_edit)
                    )
                }
            }
        }
    ) { paddingValues ->

        if (uiState.isLoading) {
            // Loading is checked before the item, so a stale item is hidden while a reload is
            // running.
            LoadingIndicator(modifier = Modifier.padding(paddingValues))
        } else if (uiState.item == null) {
            // The empty state is shown only after loading has finished with no item.
            EmptyState(
                message = stringResource(R.string.item_details_empty),
                modifier = Modifier.padding(paddingValues)
            )
        } else {
            // The Scaffold padding is passed down so the list starts below the top bar.
            ItemDetailsView(
                uiState = uiState,
                getImageUrl = getImageUrl,
                navigationController = navigationController,
                scrollBehavior = scrollBehavior,
                modifier = Modifier.padding(paddingValues)
            )
        }
    }
}

/**
 * Display a card with item details
 *
 * @param uiState Current UI state
 * @param getImageUrl Function to get image URL
 * @param modifier Optional modifier for styling
 */
@Composable
private fun ItemDetailsView(
    uiState: ItemDetailsUiState,
    getImageUrl: (String) -> String,
    navigationController: NavBackStackStore,
    scrollBehavior: TopAppBarScrollBehavior,
    modifier: Modifier = Modifier
) {
    // ItemDetailsContent only calls this with a non-null item; the early return gives a non-null
    // local for the code below.
    val item = uiState.item ?: return

    // Separate visible fields into dropdown fields and block fields
    val visibleFields = getVisibleFieldValues(uiState)

    // Group dropdown fields by fieldId
    val dropdownFields = visibleFields
        .filter { it.fieldType == FieldTypeDropDown }
        .groupBy { it.fieldId }

    // Get non-dropdown fields (or one representative per dropdown group)
    val blockFields = visibleFields
        .distinctBy {
            // Dropdown values are deduplicated by fieldId and all other values by their own id,
            // and the first occurrence is kept. For example, values d1 and d2 of field F plus a
            // text value t1 give blockFields [d1, t1] and dropdownFields[F] = [d1, d2], so F gets
            // one row placed where d1 was.
            if (it.fieldType == FieldTypeDropDown) it.fieldId else it.id
        }

    // Display block fields (one per field)
    LazyColumn(
        modifier = modifier
            .fillMaxSize()
            .nestedScroll(scrollBehavior.nestedScrollConnection),
        contentPadding = PaddingValues(
            top = 16.dp,
            bottom = 88.dp
        ),
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        // The header is a single lazy item, so the name and the pager scroll together as one unit.
        item {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {

                // The name is shown only when the field list has a Name system field, whether or
                // not that field has a value, and the item's name is non-blank.
                if (uiState.fieldValues.any { it.systemKey == SystemKey.Name.value }) {
                    item.name?.let { name ->
                        if (name.isNotBlank()) {
                            Text(
                                text = name,
                                modifier = Modifier.padding(bottom = 8.dp),
                                style = MaterialTheme.typography.headlineMedium,
                                color = MaterialTheme.colorScheme.onSurface
                            )
                        }
                    }
                }

                // The same media-or-imagePath fallback is used in tryToShare, so the images shown
                // here match the ones shared.
                val imagePaths =
                    uiState.itemMedia.map { it.path }.ifEmpty { listOfNotNull(item.imagePath) }

                if (imagePaths.isNotEmpty()) {

                    // pageCount is a lambda, so the pager reads the current list size on each use.
                    val pagerState = rememberPagerState(pageCount = { imagePaths.size })
                    Card(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 8.dp),
                        colors = CardDefaults.cardColors(
                            containerColor = MaterialTheme.colorScheme.surfaceVariant
                        )
                    ) {
                        Box {
                            // Each page resolves its own URL through getImageUrl, so only pages
                            // being composed are resolved.
                            HorizontalPager(
                                state = pagerState,
                                modifier = Modifier.fillMaxWidth()
                            ) { page ->
                                val imageUrl = getImageUrl(imagePaths[page])
                                // Images are cropped to a 16:9 box and fitted inside it. Tapping
                                // one opens the viewer with the full path list, starting at that
                                // page.
                                AsyncImage(
                                    model = imageUrl,
                                    contentDescription = stringResource(R.string.image),
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .aspectRatio(16f / 9f)
                                        .clip(RoundedCornerShape(8.dp))
                                        .clickable {
                                            navigationController.navigate(
                                                ImageViewerNavKey(
                                                    imagePaths = imagePaths,
                                                    initialImageIndex = page
                                                )
                                            )
                                        },
                                    contentScale = ContentScale.Fit
                                )
                            }
                            // The page counter appears only for more than one image. currentPage
                            // starts at 0, so the second page shows as 2.
                            if (imagePaths.size > 1) {
                                ImageIndicator(
                                    currentPage = pagerState.currentPage + 1,
                                    totalPages = imagePaths.size,
                                    modifier = Modifier
                                        .align(Alignment.BottomEnd)
                                        .padding(12.dp)
                                )
                            }
                        }
                    }
                }
            }
        }

        // The description is copied into a local so the null-or-blank check smart-casts it to
        // non-null below.
        val description = item.description
        if (!description.isNullOrBlank()) {
            // The description is shown as a text field built in place. Because it is marked
            // multiline, shouldRenderAsBlock returns true for it. It lives in its own unkeyed
            // item, so its empty ids never reach the keyed items call.
            item {
                // Create a synthetic FieldValue for rendering in the block format
                val dummyDescriptionField = FieldValue(
                    id = "",
                    fieldId = "",
                    fieldLabel = stringResource(R.string.label_description),
                    fieldType = FieldTypeText,
                    valueText = description,
                    null,
                    null,
                    null,
                    "",
                    attributes = FieldTypeText.Attr(true)
                )
                // The description string is passed directly as the display value, so the synthetic
                // field is never formatted.
                FieldDetailBlock(
                    fieldValue = dummyDescriptionField,
                    displayValue = description,
                    item = item
                )
            }
        }

        // One entry per field; all values of a dropdown field share one row
        items(blockFields, key = { it.id }) { fieldValue ->
            if (fieldValue.fieldType == FieldTypeDropDown) {
                // The row receives the whole group for this fieldId; orEmpty lets a missing group
                // render nothing instead of throwing.
                DropdownFieldDisplay(
                    fieldValues = dropdownFields[fieldValue.fieldId].orEmpty()
                )
            } else {
                // A field with no display value still gets a block with an empty string, because
                // hasVisibleValue has already passed it.
                FieldDetailBlock(
                    fieldValue = fieldValue,
                    displayValue = fieldValue.getDisplayValue() ?: "",
                    item = item
                )
            }
        }

        // Empty state
        if (blockFields.isEmpty() && item.description.isNullOrBlank()) {
            // This message appears only when there are no field rows and no description; the name
            // and images above may still be shown.
            item {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(16.dp * 2),
                    contentAlignment = Alignment.Center
                ) {
                    // The message is centred within padding twice the usual 16dp.
                    Text(
                        text = stringResource(id = R.string.item_no_details),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium,
                        textAlign = TextAlign.Center
                    )
                }
            }
        }
    }
}

/**
 * Shows the label of a boolean field as a chip when its value is true.
 * A long press copies the label to the clipboard.
 */
@Composable
internal fun BooleanFieldDisplay(
    fieldValue: FieldValue,
    modifier: Modifier = Modifier,
) {
    // Nothing is drawn for false or null. hasVisibleValue keeps false booleans, so a false field
    // still takes a lazy item but shows nothing.
    if (fieldValue.valueBool == true) {

        val context = LocalContext.current
        val copiedMsg = stringResource(R.string.field_copied_to_clipboard)

        // combinedClickable needs an onClick, so a no-op is passed. Only the long press acts, and
        // it copies the field label, not a value.
        Card(
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.primaryContainer
            ),
            modifier = modifier.combinedClickable(
                onClick = { },
                onLongClick = {
                    AppAnalytics.signal("field_value_copied_to_clipboard")
                    context.copyToClipboard(
                        fieldValue.fieldLabel,
                        copiedMsg
                    )
                }
            )
        ) {
            Text(
                text = fieldValue.fieldLabel,
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onPrimaryContainer,
                modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp)
            )
        }
    }
}

/**
 * Draws one dropdown field as a row: the label takes 40% of the width on the left, and the chosen
 * values take 60% on the right.
 */
@Composable
internal fun DropdownFieldDisplay(
    fieldValues: List<FieldValue>,
    modifier: Modifier = Modifier
) {
    // An empty group draws nothing, which is why the caller can pass orEmpty.
    val fieldValue = fieldValues.firstOrNull() ?: return

    // The context and the toast text are read during composition, because the long press callback
    // cannot call stringResource.
    val context = LocalContext.current
    val copiedMsg = stringResource(R.string.field_copied_to_clipboard)

    // Each value falls back from optionLabel to valueText to an empty string; for example, labels
    // Red and Blue copy as "Red, Blue".
    val allText = fieldValues.joinToString(", ") { fv ->
        fv.optionLabel ?: fv.valueText ?: ""
    }

    Column(modifier = modifier.fillMaxWidth()) {
        // A long press anywhere in the row copies every value at once. With several values the row
        // is top-aligned, so the label stays level with the first line of values.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .combinedClickable(
                    onClick = {},
                    onLongClick = {
                        AppAnalytics.signal("field_value_copied_to_clipboard")
                        context.copyToClipboard(
                            allText,
                            copiedMsg
                        )
                    }
                )
                .padding(horizontal = 16.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = if (fieldValues.size == 1) Alignment.CenterVertically else Alignment.Top
        ) {
            // The weights 0.4 and 0.6 split the row after any fixed-size children are measured.
            Text(
                text = fieldValue.fieldLabel,
                style = MaterialTheme.typography.bodyLarge,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.weight(0.4f)
            )
            // A single value stays on one line, right-aligned, so long labels are cut off instead
            // of wrapping.
            if (fieldValues.size == 1) {
                Row(
                    modifier = Modifier.weight(0.6f),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // This uses the same fallback order as the copied text, so what is shown
                    // matches what is copied.
                    val label = fieldValue.optionLabel ?: fieldValue.valueText ?: ""
                    // optionColor switches the value to a colored chip; without a color it is
                    // plain text.
                    if (fieldValue.optionColor != null) {
                        ColoredTextChip(
                            colorHex = fieldValue.optionColor,
                            displayValue = label,
                            style = MaterialTheme.typography.bodyLarge,
                            textAlign = TextAlign.End,
                            maxLines = 1
                        )
                    } else {
                        Text(
                            text = label,
                            style = MaterialTheme.typography.bodyLarge,
                            color = MaterialTheme.colorScheme.onSurface,
                            textAlign = TextAlign.End,
                            maxLines = 1
                        )
                    }
                }
            } else {
                // Several values wrap across lines, aligned to the end, with 8dp between items and
                // 6dp between lines. Unlike the single-value case they have no line limit.
                FlowRow(
                    modifier = Modifier.weight(0.6f),
                    horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End),
                    verticalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    // Values are drawn in the group's order, which is their order in
                    // uiState.fieldValues.
                    fieldValues.forEach { fv ->
                        val label = fv.optionLabel ?: fv.valueText ?: ""
                        if (fv.optionColor != null) {
                            ColoredTextChip(
                                colorHex = fv.optionColor,
                                displayValue = label,
                                style = MaterialTheme.typography.bodyLarge
                            )
                        } else {
                            Text(
                                text = label,
                                style = MaterialTheme.typography.bodyLarge,
                                color = MaterialTheme.colorScheme.onSurface
                            )
                        }
                    }
                }
            }
        }
        // Each dropdown row draws its own divider below it.
        Divider(
            thickness = 0.5.dp,
            color = MaterialTheme.colorScheme.surfaceVariant
        )
    }
}

/**
 * Keeps only fields that hold a value, in their original order. Name and Description system fields
 * are dropped because the header and description item already show them from the item itself.
 */
internal fun getVisibleFieldValues(uiState: ItemDetailsUiState) = uiState.fieldValues
    .filter { hasVisibleValue(it) }
    .filterNot { it.systemKey == SystemKey.Name.value || it.systemKey == SystemKey.Description.value }

/** Whether the field holds a value that should be displayed. */
private fun hasVisibleValue(fieldValue: FieldValue): Boolean = when (fieldValue.fieldType) {
    // Text, hyperlink, color and barcode values are hidden when the text is null or only
    // whitespace.
    FieldTypeText -> !fieldValue.valueText.isNullOrBlank()
    // Numeric types need only a non-null value, so 0 is still shown.
    FieldTypeNumber -> fieldValue.valueNumber != null
    FieldTypeCurrency -> fieldValue.valueNumber != null
    // Boolean fields count as set even when false; BooleanFieldDisplay then draws nothing for
    // false.
    FieldTypeBoolean -> fieldValue.valueBool != null
    FieldTypeQuantity -> fieldValue.valueNumber != null
    FieldTypeRating -> fieldValue.valueNumber != null
    // Dates are checked as strings, so a blank date string is hidden like a missing one.
    FieldTypeDate -> !fieldValue.valueDate.isNullOrBlank()
    FieldTypeHyperlink -> !fieldValue.valueText.isNullOrBlank()
    FieldTypeColor -> !fieldValue.valueText.isNullOrBlank()
    // A dropdown value counts when it has either an option label or raw text, matching the display
    // fallback.
    FieldTypeDropDown -> !fieldValue.optionLabel.isNullOrBlank()
        || !fieldValue.valueText.isNullOrBlank()
    FieldTypeBarcode -> !fieldValue.valueText.isNullOrBlank()
    // Image fields never get a row, whatever they hold.
    FieldTypeImage -> false
}

/** Determines if a field value should render as a bordered block (long text, multi-line). */
internal fun shouldRenderAsBlock(fieldValue: FieldValue, displayValue: String): Boolean {
    // Multiline text fields always render as blocks
    if ((fieldValue.attributes as? FieldTypeText.Attr)?.multiline == true) return true
    // Value contains newlines
    if (displayValue.contains('\n')) return true
    // Long values that would look awkward as a chip
    if (displayValue.length > 80) return true
    // A single-line value counts as long only above 80 characters; 80 characters stays inline and
    // 81 becomes a block.
    return false
}

/**
 * The preview only applies the theme and draws no content.
 */
@Preview(showBackground = true)
@Composable
private fun ItemDetailsScreenPreview() {
    // The body is empty, so the preview shows only the theme's background.
    AppTheme {
    }
}
