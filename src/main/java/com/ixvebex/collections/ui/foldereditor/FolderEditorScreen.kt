/*
 * Runs the folder create/edit screen. It builds a view model from the collection, parent folder
 * and folder ids, renders its state as a top bar and a scrolling form, and sends user actions back
 * to it. Adding an image goes from a bottom-sheet choice to the gallery picker or the camera
 * (after a runtime permission check), optionally through a crop step, and always ends at
 * onImageSelected. One-shot view model events trigger navigation back or error toasts, and a
 * non-null restrictionType opens an upgrade sheet that can lead to the paywall.
 */
package com.ixvebex.collections.ui.foldereditor

import android.content.pm.PackageManager
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.compose.runtime.collectAsState
import com.ixvebex.collections.R
import com.ixvebex.collections.core.common.ext.parseColor
import com.ixvebex.collections.core.common.ext.toHex
import com.ixvebex.collections.core.components.AppBackPressHandler
import com.ixvebex.collections.core.components.AppOutlinedTextField
import com.ixvebex.collections.core.components.BasicTopAppBar
import com.ixvebex.collections.core.components.ColorPickerDialog
import com.ixvebex.collections.core.components.ColorSwatchGrid
import com.ixvebex.collections.core.components.ImageSourceBottomSheet
import com.ixvebex.collections.core.components.ImageSourceOption
import com.ixvebex.collections.core.components.RestrictionBottomSheet
import com.ixvebex.collections.core.components.rememberCameraCaptureHelper
import com.ixvebex.collections.core.components.rememberCropImageLauncher
import com.ixvebex.collections.core.components.rememberImagePickerLauncher
import com.ixvebex.collections.core.data.model.settings.showCropActivity
import com.ixvebex.collections.core.di.DI
import com.ixvebex.collections.core.navigation.LocalNavBackStackStore
import com.ixvebex.collections.core.navigation.PaywallNavKey
import com.ixvebex.collections.core.theme.Blue
import kotlinx.coroutines.runBlocking

@Composable
fun FolderEditorScreen(
    collectionId: String,
    parentFolderId: String?,
    folderId: String?,
    onBackClick: () -> Unit,
) {
    // The factory lambda runs only when no view model exists yet for this owner, so different ids
    // passed on a later recomposition do not rebuild it.
    val viewModel: FolderEditorViewModel = viewModel {
        DI.provideFolderEditorViewModel(collectionId, parentFolderId, folderId)
    }
    // Each new uiState emission recomposes the screen through this delegated state.
    val uiState by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    val navBackStackStore = LocalNavBackStackStore.current

    // ── Image capture/selection ────────────────────────────────────────────────

    var showImageSheet by remember { mutableStateOf(false) }
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // runBlocking reads the crop setting synchronously during the first composition, which holds
    // composition until the read returns. remember then keeps that value for as long as the screen
    // stays composed, so changing the setting meanwhile has no effect here.
    val showCropActivityAtStartup by remember {
        mutableStateOf(runBlocking { DI.settings().get(showCropActivity) })
    }

    // The crop result goes straight to the view model, so for both image sources cropping is the
    // last step before onImageSelected.
    val cropLauncher = rememberCropImageLauncher { croppedUri -> viewModel.onImageSelected(croppedUri) }
    // The gallery picker and the camera share the same branch: when the startup setting is true
    // the uri is cropped first, otherwise it is handed over as is.
    val pickImageFromGallery = rememberImagePickerLauncher(
        { uri ->
            if (showCropActivityAtStartup) cropLauncher(uri)
            else viewModel.onImageSelected(uri)
        },
    )
    val cameraHelper = rememberCameraCaptureHelper(
        { uri ->
            if (showCropActivityAtStartup) cropLauncher(uri)
            else viewModel.onImageSelected(uri)
        },
    )
    // This launcher is used only when the camera permission was not already granted. On a grant it
    // starts the capture immediately, and on a denial it only shows a toast.
    val cameraPermissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission(),
    ) { granted ->
        if (granted) {
            cameraHelper.captureImage()
        } else {
            Toast.makeText(
                context,
                context.getString(R.string.camera_permission_image_capture),
                Toast.LENGTH_SHORT,
            ).show()
        }
    }

    // ── Events ─────────────────────────────────────────────────────────────────

    LaunchedEffect(Unit) {
        // Keyed on Unit, collection starts once and is cancelled when the screen leaves
        // composition. onBackClick is called from nowhere else in this code, so leaving the screen
        // always passes through a NavigateBack event.
        viewModel.events.collect { event ->
            when (event) {
                is FolderEditorEvent.NavigateBack -> onBackClick()
                is FolderEditorEvent.ShowError ->
                    Toast.makeText(context, event.message, Toast.LENGTH_SHORT).show()
            }
        }
    }

    // The system back press goes to the view model rather than to onBackClick, so the view model
    // decides whether to emit NavigateBack.
    AppBackPressHandler(true, viewModel::onBackClick)

    // Create mode for the form comes from folderId being null, while the title comes from
    // uiState.mode. The image sheet opens only when canAddFolderImage returns true.
    Scaffold(
        topBar = {
            FolderEditorTopAppBar(
                mode = uiState.mode,
                onBackClick = viewModel::onBackClick,
                onSaveClick = viewModel::onSaveClick,
            )
        },
    ) { innerPadding ->
        FolderEditorContent(
            uiState = uiState,
            isCreateMode = folderId == null,
            onNameChange = viewModel::onNameChange,
            onColorSelected = viewModel::onColorSelected,
            onImageAdd = { if (viewModel.canAddFolderImage()) showImageSheet = true },
            onImageDelete = viewModel::onImageDelete,
            getImageUrl = viewModel::getImageUrl,
            modifier = Modifier.padding(innerPadding),
        )
    }

    // Choosing an option does not reset showImageSheet here; the flag is cleared only through
    // onDismiss.
    if (showImageSheet) {
        ImageSourceBottomSheet(
            onDismiss = { showImageSheet = false },
            onOptionSelected = { option ->
                when (option) {
                    ImageSourceOption.GALLERY -> pickImageFromGallery()
                    ImageSourceOption.CAPTURE -> {
                        // With the permission already granted, capture starts at once. Otherwise
                        // the request launcher's callback either captures or shows the toast.
                        if (ContextCompat.checkSelfPermission(
                                context,
                                android.Manifest.permission.CAMERA,
                            ) == PackageManager.PERMISSION_GRANTED
                        ) {
                            cameraHelper.captureImage()
                        } else {
                            cameraPermissionLauncher.launch(android.Manifest.permission.CAMERA)
                        }
                    }
                }
            },
        )
    }

    // Both actions clear the restriction through the view model, which hides the sheet on the next
    // state emission. Upgrade clears it before pushing the paywall key.
    uiState.restrictionType?.let { type ->
        RestrictionBottomSheet(
            restrictionType = type,
            sheetState = sheetState,
            onDismiss = { viewModel.dismissRestrictionSheet() },
            onUpgradeClick = {
                viewModel.dismissRestrictionSheet()
                navBackStackStore.navigate(PaywallNavKey())
            },
        )
    }
}

// ─── Top app bar ──────────────────────────────────────────────────────────────

@Composable
private fun FolderEditorTopAppBar(
    mode: EditorMode,
    onBackClick: () -> Unit,
    onSaveClick: () -> Unit,
) {
    // The when covers both EditorMode subtypes, so a new mode would have to be added here to
    // compile.
    val title = when (mode) {
        is EditorMode.Create -> stringResource(R.string.folder_new_title)
        is EditorMode.Edit   -> stringResource(R.string.folder_edit_title)
    }
    BasicTopAppBar(
        title = title,
        showBackButton = true,
        onBackClick = onBackClick,
        actions = {
            IconButton(onClick = onSaveClick) {
                // The save action is a text label placed inside an IconButton, styled with the
                // theme's primary color.
                Text(
                    text = stringResource(R.string.action_save),
                    style = MaterialTheme.typography.labelLarge,
                    color = MaterialTheme.colorScheme.primary,
                )
            }
        },
    )
}

// ─── Main content ─────────────────────────────────────────────────────────────

@Composable
private fun FolderEditorContent(
    uiState: FolderEditorUiState,
    isCreateMode: Boolean,
    onNameChange: (String) -> Unit,
    onColorSelected: (String) -> Unit,
    onImageAdd: () -> Unit,
    onImageDelete: () -> Unit,
    getImageUrl: (String) -> String,
    modifier: Modifier = Modifier,
) {
    // Picker visibility is kept local to this composable, so it resets to false if the content
    // leaves composition.
    var showColorPicker by remember { mutableStateOf(false) }

    // Focus name field on create mode open
    val nameFocusRequester = remember { FocusRequester() }
    val keyboardController = LocalSoftwareKeyboardController.current

    if (isCreateMode) {
        // This runs once, after the first composition has attached nameFocusRequester to the
        // field. keyboardController can be null, in which case only focus is requested.
        LaunchedEffect(Unit) {
            nameFocusRequester.requestFocus()
            keyboardController?.show()
        }
    }

    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // Folder name
        AppOutlinedTextField(
            value = uiState.name,
            onValueChange = onNameChange,
            label = { Text(stringResource(R.string.folder_name)) },
            isError = uiState.uiErrorName,
            supportingText = if (uiState.uiErrorName) {
                { Text(stringResource(R.string.folder_name_empty_error)) }
            } else {
                // Passing null instead of an empty lambda leaves out the supporting text slot
                // entirely when the name is valid.
                null
            },
            singleLine = true,
            modifier = if (isCreateMode) {
                // The requester is attached only under the same create-mode condition that
                // triggers requestFocus, because requesting focus on an unattached FocusRequester
                // throws.
                Modifier.fillMaxWidth().focusRequester(nameFocusRequester)
            } else {
                Modifier.fillMaxWidth()
            },
        )

        // Folder color swatch grid
        ColorSwatchGrid(
            selectedColor = uiState.color,
            onColorSelected = onColorSelected,
            onMoreClick = { showColorPicker = true },
        )

        // Single-image container
        FolderImageContainer(
            image = uiState.pendingImage,
            imagePath = uiState.imagePath,
            isUploading = uiState.isUploadingImage,
            onImageAdd = onImageAdd,
            onImageDelete = onImageDelete,
            getImageUrl = getImageUrl,
        )
    }

    if (showColorPicker) {
        // The safe call skips parseColor when no color is set, and the elvis operator falls back
        // to red. For example, a null color opens the picker at Color.Red. A confirmed color is
        // turned back into a hex string, the same form the swatch grid passes to onColorSelected.
        val initialColor = uiState.color?.parseColor() ?: Color.Red
        ColorPickerDialog(
            initialColor = initialColor,
            onDismiss = { showColorPicker = false },
            onConfirm = { color ->
                onColorSelected(color.toHex())
                showColorPicker = false
            },
        )
    }
}

// ─── Preview ──────────────────────────────────────────────────────────────────

@Preview
@Composable
private fun FolderEditorContentPreview() {
    // The preview uses a fixed Edit-mode state with isCreateMode false, so the focus effect does
    // not run. All callbacks are no-op stubs.
    FolderEditorContent(
        uiState = FolderEditorUiState(
            mode = EditorMode.Edit("preview-id"),
            name = "Electronics",
            color = Blue.toHex(),
            isLoading = false,
        ),
        isCreateMode = false,
        onNameChange = {},
        onColorSelected = {},
        onImageAdd = {},
        onImageDelete = {},
        getImageUrl = { "" },
    )
}
