/*
 * Shows the form for creating or editing one item of a collection and connects it to an
 * ItemViewModel that holds all form state. ItemScreen gathers uiState and one-off events, loads
 * data, and owns the Android launchers for the gallery, camera, cropper, permission and barcode
 * scanner. ItemContent only renders the state and sends user actions back through callbacks. Image
 * and barcode flows take two steps: the target field id is stored first, either in the view model
 * or in pendingBarcodeScanFieldId, and is read again when the external result comes back. Back
 * navigation checks viewModel.isModified() and asks before discarding edits.
 */
package com.ixvebex.collections.ui.item

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Save
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.core.content.ContextCompat
import androidx.lifecycle.viewmodel.compose.viewModel
import com.ixvebex.collections.R
import com.ixvebex.collections.core.components.AppBackPressHandler
import com.ixvebex.collections.core.components.AppDialog
import com.ixvebex.collections.core.components.ImageSourceBottomSheet
import com.ixvebex.collections.core.components.ImageSourceOption
import com.ixvebex.collections.core.components.RestrictionBottomSheet
import com.ixvebex.collections.core.components.BasicTopAppBar
import com.ixvebex.collections.core.components.UnsupportedFieldDialog
import com.ixvebex.collections.core.components.rememberCameraCaptureHelper
import com.ixvebex.collections.core.components.rememberCropImageLauncher
import com.ixvebex.collections.core.components.rememberImagePickerLauncher
import com.ixvebex.collections.core.data.model.field.Field
import com.ixvebex.collections.core.data.model.field.FieldSpecs
import com.ixvebex.collections.core.data.model.field.SystemKey
import com.ixvebex.collections.core.data.model.field.TypedFieldValue
import com.ixvebex.collections.core.data.model.field.types.FieldTypeBarcode
import com.ixvebex.collections.core.data.model.field.types.FieldTypeQuantity
import com.ixvebex.collections.core.data.model.field.types.FieldTypeText
import com.ixvebex.collections.core.data.model.settings.showCropActivity as ShowCropActivitySetting
import com.ixvebex.collections.core.di.DI
import com.ixvebex.collections.core.navigation.FieldEditNavKey
import com.ixvebex.collections.core.navigation.FieldsNavKey
import com.ixvebex.collections.core.navigation.NavBackStackStore
import com.ixvebex.collections.core.navigation.LocalNavBackStackStore
import com.ixvebex.collections.core.navigation.PaywallNavKey
import com.ixvebex.collections.core.theme.AppTheme
import com.ixvebex.collections.core.utils.openAppInStore
import com.ixvebex.collections.core.utils.showToast
import com.ixvebex.collections.ui.item.components.BarcodeLookupResultBottomSheet
import com.ixvebex.collections.ui.item.components.BarcodeLookupStatusBar
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import java.math.BigDecimal
import java.time.Instant

private const val PENDING_ = "pending_"

@Composable
fun ItemScreen(
    collectionId: String,
    itemId: String? = null,
    scannedBarcode: String? = null,
    sourceItemId: String? = null,
    folderId: String? = null,
) {
    val context = LocalContext.current
    val navigationController = LocalNavBackStackStore.current

    // The DI factory builds the view model, and viewModel() returns the same instance on
    // recomposition while the current ViewModelStoreOwner lives.
    val viewModel: ItemViewModel = viewModel(factory = DI.provideItemViewModelFactory())
    val uiState by viewModel.uiState.collectAsState()

    val scope = rememberCoroutineScope()

    // Crop setting, read once when the screen is first composed.
    val showCropActivity by remember {
        // runBlocking waits on the composing thread for the settings lookup, and remember keeps
        // that first value, so a change to the setting made while this screen is open is not seen
        // here.
        mutableStateOf(runBlocking { DI.settings().get(ShowCropActivitySetting) })
    }

    // An ActivityResult callback only receives the scanner's intent, so the field the scan was
    // started for is kept here from onBarcodeScan until the result arrives.
    var pendingBarcodeScanFieldId by remember { mutableStateOf<String?>(null) }

    // Image source picker sheet.
    var showSourceSheet by remember { mutableStateOf(false) }
    // skipPartiallyExpanded = false lets the image source sheet rest half-expanded, unlike the
    // restriction sheet further down.
    val sourceSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = false)

    // Cropper launcher.
    val cropImageLauncher = rememberCropImageLauncher { croppedUri ->
        viewModel.uploadImageForItem(
            croppedUri,
            viewModel.currentFieldIdForImageUpload,
        )
    }

    // Image picker (gallery path).
    val imagePicker = rememberImagePickerLauncher { uri ->
        if (showCropActivity) cropImageLauncher(uri)
        else viewModel.uploadImageForItem(
            uri,
            viewModel.currentFieldIdForImageUpload,
        )
    }

    // Camera capture helper.
    val cameraCaptureHelper = rememberCameraCaptureHelper(
        { uri ->
            if (showCropActivity) cropImageLauncher(uri)
            else viewModel.uploadImageForItem(
                uri,
                viewModel.currentFieldIdForImageUpload,
            )
        },
    )

    // Camera-permission launcher.
    val requestCameraPermissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        if (isGranted) cameraCaptureHelper.captureImage()
        else scope.launch {
            // A denied permission only shows this toast; no capture is started, so the user has to
            // pick the source again.
            context.showToast(context.getString(R.string.camera_permission_image_capture))
        }
    }

    // Barcode scanner launcher.
    val scanBarcodeLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        if (result.resultCode == Activity.RESULT_OK) {
            // The scanner returns the code in the "scanned_value" extra; a missing extra gives
            // null and the field is left as it was.
            val barcode = result.data?.getStringExtra("scanned_value")
            val fieldId = pendingBarcodeScanFieldId
            // Both values are needed: a null field id means no scan was started from this
            // composition, since the id is held with remember and not saved across recreation.
            if (barcode != null && fieldId != null) {
                viewModel.onBarcodeScanned(fieldId, barcode)
            }
        }
        // The id is cleared after every result, OK or cancelled, so a later result cannot fill a
        // field from an earlier scan.
        pendingBarcodeScanFieldId = null
    }

    // The same remembered host is used by the event collector below and by the Scaffold's
    // SnackbarHost, so the events show up in this screen's snackbar area.
    val snackbarHostState = remember { SnackbarHostState() }
    var showDiscardDialog by remember { mutableStateOf(false) }
    // isExiting is set only on the unmodified exit path, just before navigateBack, and is passed
    // negated to AppBackPressHandler.
    var isExiting by remember { mutableStateOf(false) }

    // Load the existing item, or the fields for a new one.
    LaunchedEffect(collectionId, itemId, sourceItemId, folderId) {
        // A non-null itemId selects edit mode. scannedBarcode, sourceItemId and folderId are then
        // ignored, because they reach only loadFields.
        if (itemId != null) {
            viewModel.loadExistingItem(itemId)
        } else {
            // scannedBarcode is passed here but is not an effect key, so a new barcode with the
            // same other arguments does not reload the fields.
            viewModel.loadFields(collectionId, scannedBarcode, sourceItemId, folderId)
        }
    }

    // Navigate back once the item has been submitted.
    LaunchedEffect(uiState.isSubmitted) {
        // The effect also runs on first composition, while isSubmitted is still false, so the
        // check stops an immediate exit.
        if (uiState.isSubmitted) {
            navigationController.navigateBack()
        }
    }

    // Keyed on Unit, so one collector runs for as long as ItemScreen is composed. showSnackbar
    // suspends until the snackbar is dismissed, so later events wait their turn.
    LaunchedEffect(Unit) {
        viewModel.events.collect { event ->
            when (event) {
                is ItemEvent.ShowSnackbar -> {
                    snackbarHostState.showSnackbar(context.getString(event.messageRes))
                }
            }
        }
    }

    // Show any errors as a Toast.
    LaunchedEffect(uiState.error) {
        // The effect is keyed on the error value. clearError resets it so the same message can
        // trigger the toast again later, because setting an equal value would not restart the
        // effect.
        uiState.error?.let { error ->
            context.showToast(error)
            viewModel.clearError()
        }
    }

    // The item uses field types this app version can't display.
    if (uiState.unsupportedFieldDialogState.isVisible) {
        // The arguments are, in order: visible, an action that opens the app's store page, and a
        // dismiss action that also leaves the screen.
        UnsupportedFieldDialog(
            true,
            { context.openAppInStore() },
            {
                viewModel.dismissUnsupportedFieldDialog()
                navigationController.navigateBack()
            }
        )
        // The early return skips the back handler, the form and every sheet while this dialog is
        // visible. The launchers and remembered state above are still created.
        return
    }

    // isModified is called inside a coroutine. Changed items open the discard dialog; unchanged
    // ones leave at once. The top bar's back button repeats this logic at onBackClick, so both
    // should stay the same.
    AppBackPressHandler(!isExiting) {
        scope.launch {
            if (viewModel.isModified()) {
                showDiscardDialog = true
            } else {
                isExiting = true
                navigationController.navigateBack()
            }
        }
    }

    if (showDiscardDialog) {
        // Discarding leaves without setting isExiting; any pending edits are simply left in the
        // view model as it goes out of scope with the screen.
        DiscardChangesDialog(
            onDismiss = { showDiscardDialog = false },
            onDiscard = {
                showDiscardDialog = false
                navigationController.navigateBack()
            },
        )
    }

    // A Box is used so that the lookup status bar can overlay the bottom of the form, not take
    // space in the Scaffold.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // maxImages is read from getPhotoLimit on each recomposition. isFromScan stops the name
        // field from taking focus automatically. onImageAdd records the field in the view model
        // before the source sheet opens, because the picker, camera and crop callbacks read it
        // back from currentFieldIdForImageUpload.
        ItemContent(
            uiState = uiState,
            snackbarHostState = snackbarHostState,
            collectionId = collectionId,
            navigationController = navigationController,
            maxImages = viewModel.getPhotoLimit(),
            isFromScan = scannedBarcode != null,
            onBackClick = {
                scope.launch {
                    if (viewModel.isModified()) {
                        showDiscardDialog = true
                    } else {
                        isExiting = true
                        navigationController.navigateBack()
                    }
                }
            },
            onFieldValueChange = { fieldId, value -> viewModel.updateFieldValue(fieldId, value) },
            onNumberFieldTextChanged = { fieldId, value -> viewModel.onNumberFieldTextChanged(fieldId, value) },
            onQuantityIncrement = { fieldId -> viewModel.onQuantityIncrement(fieldId) },
            onQuantityDecrement = { fieldId -> viewModel.onQuantityDecrement(fieldId) },
            onImageAdd = { fieldId ->
                viewModel.setFieldIdForImageUpload(fieldId)
                showSourceSheet = true
            },
            onImageDelete = { mediaId, path -> viewModel.deleteItemMedia(mediaId, path) },
            onRemovePendingImage = { index -> viewModel.removePendingImage(index) },
            getImageUrl = { path -> viewModel.getImageUrl(path) },
            onSubmitClick = { viewModel.validateAndSubmit() },
            onBarcodeScan = { fieldId, _ ->
                pendingBarcodeScanFieldId = fieldId
                scope.launch {
                    // The field id is stored before the scanner opens so that the result callback
                    // above knows which field to fill.
                    launchBarcodeScanner(viewModel, context, scanBarcodeLauncher)
                }
            },
            onImageLimitReached = { viewModel.onImageLimitReached() },
            onDropdownManage = { fieldId, fieldName ->
                navigationController.navigate(
                    FieldEditNavKey(
                        fieldId,
                        fieldName,
                        collectionId,
                    )
                )
            },
        )

        // The arguments are the lookup state, its dismiss action and a modifier that pins the bar
        // to the bottom centre above the system navigation bar.
        BarcodeLookupStatusBar(
            uiState.barcodeLookupState,
            { viewModel.dismissLookupStatus() },
            Modifier
                .align(Alignment.BottomCenter)
                .navigationBarsPadding(),
        )
    }

    if (showSourceSheet) {
        ImageSourceBottomSheet(
            { showSourceSheet = false },
            { option ->
                when (option) {
                    // Gallery path: the picker returns a uri, which goes to the cropper when the
                    // crop setting is on and straight to uploadImageForItem otherwise.
                    ImageSourceOption.GALLERY -> imagePicker()
                    ImageSourceOption.CAPTURE -> {
                        // The permission is checked each time. If granted, the camera starts at
                        // once; if not, the request launcher starts it from its callback after
                        // approval.
                        if (ContextCompat.checkSelfPermission(
                                context,
                                Manifest.permission.CAMERA,
                            ) == PackageManager.PERMISSION_GRANTED
                        ) {
                            cameraCaptureHelper.captureImage()
                        } else {
                            requestCameraPermissionLauncher.launch(Manifest.permission.CAMERA)
                        }
                    }
                }
            },
            sourceSheetState,
        )
    }

    // Created on every composition, outside the let, so its remembered state does not depend on
    // whether a restriction is showing.
    val restrictionSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    uiState.restrictionType?.let { restrictionType ->
        RestrictionBottomSheet(
            restrictionSheetState,
            { viewModel.dismissRestrictionSheet() },
            {
                // The sheet is dismissed before going to the paywall, so it is not still open when
                // the user comes back.
                viewModel.dismissRestrictionSheet()
                navigationController.navigate(PaywallNavKey())
            },
            restrictionType,
        )
    }

    // Copied to a local val so the is-check below narrows it to Success and resultState.product
    // can be read.
    val resultState = uiState.barcodeLookupState
    // The sheet needs both the flag and a Success state; a Loading or failed lookup shows only the
    // status bar.
    if (uiState.showLookupResultSheet && resultState is BarcodeLookupState.Success) {
        // The arguments are the found product, dismiss, apply the lookup data to the fields, and
        // whether that apply is still running.
        BarcodeLookupResultBottomSheet(
            resultState.product,
            { viewModel.dismissLookupResultSheet() },
            { viewModel.applyBarcodeLookupData() },
            uiState.isApplyingLookupData,
        )
    }
}

/**
 * The confirm button calls onDiscard. The dismiss button and a tap outside both call onDismiss,
 * which keeps the user editing.
 */
@Composable
private fun DiscardChangesDialog(
    onDismiss: () -> Unit,
    onDiscard: () -> Unit,
) {
    AppDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onDiscard) { Text(stringResource(R.string.action_discard)) }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text(stringResource(R.string.keep_editing))
            }
        },
        title = { Text(stringResource(R.string.discard_changes_title)) },
        text = { Text(stringResource(R.string.discard_changes_message)) },
    )
}

/**
 * Holds no view model reference: all state arrives in uiState and every action leaves through a
 * callback, which lets the previews below run it with no-op lambdas.
 */
@Composable
private fun ItemContent(
    uiState: ItemUiState,
    snackbarHostState: SnackbarHostState,
    collectionId: String,
    navigationController: NavBackStackStore,
    maxImages: Int,
    isFromScan: Boolean = false,
    onBackClick: () -> Unit,
    onFieldValueChange: (fieldId: String, value: Any?) -> Unit,
    onNumberFieldTextChanged: (fieldId: String, rawText: String) -> Unit,
    onQuantityIncrement: (fieldId: String) -> Unit,
    onQuantityDecrement: (fieldId: String) -> Unit,
    onImageAdd: (fieldId: String?) -> Unit,
    onImageDelete: (mediaId: String, imagePath: String) -> Unit,
    onRemovePendingImage: (index: Int) -> Unit,
    getImageUrl: (imagePath: String) -> String,
    onSubmitClick: () -> Unit,
    onBarcodeScan: (fieldId: String, field: Field) -> Unit,
    onImageLimitReached: () -> Unit,
    onDropdownManage: (fieldId: String, fieldName: String) -> Unit,
) {

    // The pinned behaviour is linked to the LazyColumn through nestedScroll, so the top bar reacts
    // to the list's scrolling.
    val scrollBehavior = TopAppBarDefaults.pinnedScrollBehavior()
    val nameFieldFocusRequester = remember { FocusRequester() }
    val keyboardController = LocalSoftwareKeyboardController.current

    // Remembered so the name field gets focus at most once per composition, even when fields or
    // mode change later.
    var hasRequestedFocus by remember { mutableStateOf(false) }

    // The name field is found by its system key, not by its position or label; it is null if no
    // field has that key.
    val nameField =
        uiState.fields.find { it.fieldSpecs.systemKey == SystemKey.Name.value }

    // Focus the name field once for new items that weren't started from a scan.
    LaunchedEffect(
        uiState.mode,
        uiState.fields,
    ) {
        // The effect is keyed on mode and fields only. Focus needs a new item, a loaded form, a
        // name field, no barcode launch and no earlier request.
        if (
            uiState.mode is ItemMode.New &&
            nameField != null &&
            !uiState.isLoading &&
            !isFromScan &&
            !hasRequestedFocus
        ) {
            // The flag is set before focusing, so later updates to the field list cannot move the
            // cursor back to the name field.
            hasRequestedFocus = true
            nameFieldFocusRequester.requestFocus()
            // The keyboard controller can be null, and then only focus is requested.
            keyboardController?.show()
        }
    }

    Scaffold(
        topBar = {
            BasicTopAppBar(
                title = when (uiState.mode) {
                    is ItemMode.New -> stringResource(R.string.new_item_title)
                    is ItemMode.Edit -> stringResource(R.string.edit_item_title)
                },
                showBackButton = true,
                onBackClick = onBackClick,
                scrollBehavior = scrollBehavior,
                actions = {
                    TextButton(
                        onClick = {
                            navigationController.navigate(
                                FieldsNavKey(
                                    collectionId
                                )
                            )
                        }
                    ) {
                        Text(
                            text = stringResource(R.string.menu_manage_fields),
                        )
                    }
                },
            )
        },
        snackbarHost = {
            SnackbarHost(hostState = snackbarHostState)
        },
        floatingActionButton = {
            if (uiState.fields.isNotEmpty()) {
                // The save button is hidden when there are no fields, so an empty form cannot be
                // submitted.
                FloatingActionButton(
                    onClick = onSubmitClick,
                    containerColor = MaterialTheme.colorScheme.primary,
                    contentColor = MaterialTheme.colorScheme.onPrimary
                ) {
                    Icon(
                        imageVector = Icons.Default.Save,
                        contentDescription = stringResource(R.string.action_save)
                    )
                }
            }
        }
    ) { innerPadding ->
        if (uiState.isLoading) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator()
            }
        } else if (uiState.fields.isEmpty() && uiState.error == null) {
            // An empty field list with an error set falls through to the else branch and renders
            // an empty list; the error itself is shown as a toast by ItemScreen.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = stringResource(R.string.no_fields_configured),
                    style = MaterialTheme.typography.bodyLarge,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    textAlign = TextAlign.Center,
                )
            }
        } else {
            // The bottom content padding is 88dp against 16dp on the other sides, which leaves
            // room below the last row.
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding)
                    .nestedScroll(scrollBehavior.nestedScrollConnection),
                contentPadding = PaddingValues(16.dp, 16.dp, 16.dp, 88.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                // sortedWith returns a new ordered list on each recomposition and leaves
                // uiState.fields unchanged. Keying by field id keeps each row's state when the
                // order changes.
                items(
                    items = uiState.fields.sortedWith(FieldOrderComparator()),
                    key = { it.id }
                ) { field ->
                    ItemContentRow(
                        field = field,
                        uiState = uiState,
                        nameFieldFocusRequester = nameFieldFocusRequester,
                        onFieldValueChange = onFieldValueChange,
                        onNumberFieldTextChanged = onNumberFieldTextChanged,
                        onQuantityIncrement = onQuantityIncrement,
                        onQuantityDecrement = onQuantityDecrement,
                        onImageAdd = onImageAdd,
                        onImageDelete = onImageDelete,
                        onRemovePendingImage = onRemovePendingImage,
                        getImageUrl = getImageUrl,
                        onBarcodeScan = onBarcodeScan,
                        onImageLimitReached = onImageLimitReached,
                        onDropdownManage = onDropdownManage,
                        maxImages = maxImages,
                    )
                }
            }
        }
    }
}

@Preview(showBackground = true)
@Composable
private fun ItemContentPreview() {
    val uiState = previewItemUiState()
    AppTheme {
        ItemContent(
            uiState = uiState,
            snackbarHostState = SnackbarHostState(),
            collectionId = "",
            navigationController = NavBackStackStore(rememberCoroutineScope()),
            maxImages = 5,
            onBackClick = {},
            onFieldValueChange = { _, _ -> },
            onNumberFieldTextChanged = { _, _ -> },
            onQuantityIncrement = {},
            onQuantityDecrement = {},
            onImageAdd = {},
            onImageDelete = { _, _ -> },
            onRemovePendingImage = {},
            getImageUrl = { "" },
            onSubmitClick = {},
            onBarcodeScan = { _, _ -> },
            onImageLimitReached = {},
            onDropdownManage = { _, _ -> },
        )
    }
}

@Preview(showBackground = true)
@Composable
private fun ItemContentWithBarcodeLookupPreview() {
    // Starts from the shared sample state and sets the lookup to Loading so the status bar appears
    // in the preview.
    val uiState = previewItemUiState().copy(
        barcodeLookupState = BarcodeLookupState.Loading,
    )
    AppTheme {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            ItemContent(
                uiState = uiState,
                snackbarHostState = SnackbarHostState(),
                collectionId = "",
                navigationController = NavBackStackStore(rememberCoroutineScope()),
                maxImages = 5,
                onBackClick = {},
                onFieldValueChange = { _, _ -> },
                onNumberFieldTextChanged = { _, _ -> },
                onQuantityIncrement = {},
                onQuantityDecrement = {},
                onImageAdd = {},
                onImageDelete = { _, _ -> },
                onRemovePendingImage = {},
                getImageUrl = { "" },
                onSubmitClick = {},
                onBarcodeScan = { _, _ -> },
                onImageLimitReached = {},
                onDropdownManage = { _, _ -> },
            )
            // Builds the same overlay as ItemScreen, but without navigationBarsPadding.
            BarcodeLookupStatusBar(
                uiState.barcodeLookupState,
                {},
                Modifier.align(Alignment.BottomCenter),
            )
        }
    }
}

/**
 * Builds a sample state with a text, a barcode and a quantity field, each with a matching value,
 * for the previews.
 */
@Composable
private fun previewItemUiState(): ItemUiState {
    // Instant.toString gives an ISO-8601 UTC timestamp, which is used as each sample field's time
    // string.
    val now = Instant.now().toString()
    val fields = listOf(
        Field(
            "field-1", "",
            FieldSpecs(
                "Name",
                FieldTypeText,
                FieldTypeText.Attr(),
                "name",
                true,
                0L
            ),
            now, ""
        ),
        Field(
            "field-2", "",
            FieldSpecs(
                "Barcode",
                FieldTypeBarcode,
                FieldTypeBarcode.Attr(),
                "barcode",
                false, 1L
            ),
            now, ""
        ),
        Field(
            "field-3", "",
            FieldSpecs(
                "Quantity",
                FieldTypeQuantity,
                FieldTypeQuantity.Attr(),
                "quantity",
                false,
                2L
            ),
            now, ""
        ),
    )
    // Values are keyed by the same ids as the fields above, and each TypedFieldValue variant
    // matches its field's type.
    val fieldValues = mapOf<String, TypedFieldValue>(
        "field-1" to TypedFieldValue.Text("Sample Item"),
        "field-2" to TypedFieldValue.Barcode("280388140"),
        "field-3" to TypedFieldValue.Quantity(BigDecimal.ZERO),
    )
    // Only fields and values are set; every other ItemUiState property keeps its default.
    return ItemUiState(
        fields = fields,
        fieldValues = fieldValues,
    )
}
