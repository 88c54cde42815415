/*
 * Builds the input for one field of the item form. It reads that field's value, number-field
 * state, validation error and dropdown options out of the shared ItemUiState by field id and
 * passes them to FieldInputRenderer. The media shown depends on the mode: a new item has only
 * pending local images, while an edited item has its stored media. Only the name field of a new
 * item gets the focus requester; every other field, and every field in edit mode, gets null.
 */
package com.ixvebex.collections.ui.item

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import com.ixvebex.collections.core.data.model.ItemMedia
import com.ixvebex.collections.core.data.model.field.Field
import com.ixvebex.collections.core.data.model.field.SystemKey
import com.ixvebex.collections.ui.field.FieldInputRenderer

/**
 * One field row of the item form: the field's input with its error text and images, its callbacks
 * bound to the field's id.
 */
@Composable
internal fun ItemContentRow(
    field: Field,
    uiState: ItemUiState,
    nameFieldFocusRequester: FocusRequester,
    onFieldValueChange: (fieldId: String, value: Any?) -> Unit,
    onNumberFieldTextChanged: (fieldId: String, rawText: String) -> Unit,
    onQuantityIncrement: (fieldId: String) -> Unit,
    onQuantityDecrement: (fieldId: String) -> Unit,
    onImageAdd: (fieldId: String?) -> Unit,
    onImageDelete: (mediaId: String, imagePath: String) -> Unit,
    onRemovePendingImage: (index: Int) -> Unit,
    getImageUrl: (imagePath: String) -> String,
    onBarcodeScan: (fieldId: String, field: Field) -> Unit,
    onImageLimitReached: () -> Unit,
    onDropdownManage: (fieldId: String, fieldName: String) -> Unit,
    maxImages: Int,
) {
    // A field with no entry in validationErrors gets null, so no error text is shown. Format
    // arguments are spread into stringResource only when there are any.
    val error = uiState.validationErrors[field.id]?.let {
        if (it.args.isEmpty()) stringResource(it.messageRes)
        else stringResource(it.messageRes, *it.args.toTypedArray())
    }
    // A new item's images are still pending; they are shown as media with "pending_<index>" ids,
    // which ImageDelete turns back into the index.
    val media = when (uiState.mode) {
        is ItemMode.New -> uiState.pendingImages.mapIndexed { i, pending ->
            ItemMedia(
                id = "pending_$i",
                collectionId = "",
                itemId = "",
                fieldId = pending.fieldId,
                path = pending.uri.toString(),
                isPrimary = pending.isPrimary,
                sortIndex = i.toLong(),
                createdBy = "",
                createdAt = "",
            )
        }
        is ItemMode.Edit -> uiState.itemMedia
    }
    // The name field is found by comparing the field's systemKey with the string value of the Name
    // key, not by its label.
    val isNameField = field.fieldSpecs.systemKey == SystemKey.Name.value
    // Missing entries fall back: a field with no stored value or number state passes null, and a
    // field with no options passes an empty dropdown list. ManualEntryNotAllowed receives the
    // current Context read from LocalContext.
    FieldInputRenderer(
        field = field,
        value = uiState.fieldValues[field.id],
        onValueChange = FieldValueChange(onFieldValueChange, field),
        numberFieldUiState = uiState.numberFieldStates[field.id],
        onNumberFieldTextChanged = NumberFieldTextChange(onNumberFieldTextChanged, field),
        onQuantityIncrement = QuantityIncrement(onQuantityIncrement, field),
        onQuantityDecrement = QuantityDecrement(onQuantityDecrement, field),
        itemMedia = media,
        onImageAdd = ImageAdd(onImageAdd),
        onImageDelete = ImageDelete(uiState, onRemovePendingImage, onImageDelete),
        getImageUrl = getImageUrl,
        isUploadingImage = uiState.isUploadingImage,
        validationError = error,
        modifier = Modifier.fillMaxWidth(),
        dropdowns = uiState.fieldOptions[field.id] ?: emptyList(),
        onBarcodeScanClick = BarcodeScan(onBarcodeScan, field),
        onBarcodeManualEntryNotAllowed = ManualEntryNotAllowed(LocalContext.current),
        onImageLimitReached = onImageLimitReached,
        onDropdownManageClick = DropdownManage(onDropdownManage, field),
        maxImages = maxImages,
        focusRequester = if (isNameField && uiState.mode is ItemMode.New) nameFieldFocusRequester else null,
    )
}
