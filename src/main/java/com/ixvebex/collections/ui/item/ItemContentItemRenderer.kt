/*
 * Renders one field row of the item editor inside a lazy list, using the field list, a UI state
 * snapshot and callbacks given at construction. For each index it reads the field's value, number
 * state, dropdown options and validation error from ItemUiState, builds the image list for the
 * current mode, and hands everything to FieldInputRenderer with callbacks bound to that field.
 * When the placeholder of a new item's pending image is deleted, the request goes back through the
 * pending-image index; any other deletion goes to onImageDelete.
 */
package com.ixvebex.collections.ui.item

import android.widget.Toast
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import com.ixvebex.collections.R
import com.ixvebex.collections.core.data.model.ItemMedia
import com.ixvebex.collections.core.data.model.field.Field
import com.ixvebex.collections.core.data.model.field.SystemKey
import com.ixvebex.collections.core.data.model.field.TypedFieldValue
import com.ixvebex.collections.core.data.usecases.items.PendingImage
import com.ixvebex.collections.ui.field.FieldInputRenderer

internal class ItemContentItemRenderer(
    private val items: List<Field>,
    private val uiState: ItemUiState,
    private val nameFocusRequester: FocusRequester?,
    private val onFieldValueChange: (Field, TypedFieldValue?) -> Unit,
    private val onNumberFieldTextChanged: (Field, String) -> Unit,
    private val onQuantityIncrement: (Field) -> Unit,
    private val onQuantityDecrement: (Field) -> Unit,
    private val onImageAdd: (Field) -> Unit,
    private val onRemovePendingImage: (PendingImage) -> Unit,
    private val onImageDelete: (ItemMedia, String) -> Unit,
    private val getImageUrl: (ItemMedia) -> String,
    private val onBarcodeScan: (Field, String) -> Unit,
    private val onImageLimitReached: () -> Unit,
    private val onDropdownManage: (Field, String) -> Unit,
    private val maxImages: Int
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val field = items[index]
        // This is null when validationErrors has no entry for the field id. Otherwise the message
        // resource is formatted, with args spread as format arguments when there are any.
        val error =
            uiState.validationErrors[field.id]?.let { validationMessage ->
                if (validationMessage.args.isEmpty()) {
                    stringResource(validationMessage.messageRes)
                } else {
                    stringResource(
                        validationMessage.messageRes,
                        *validationMessage.args.toTypedArray()
                    )
                }
            }
        val context = LocalContext.current
        // A new item has no stored media yet, so each pending image becomes an ItemMedia with
        // blank item, collection and timestamp fields. For example, the third pending image gets
        // id pending_2 and orderIndex 2. Edit mode uses the stored itemMedia as is.
        val media =
            when (uiState.mode) {
                // Images not yet uploaded are shown as placeholder media with "pending_<index>" ids
                is ItemMode.New -> uiState.pendingImages.mapIndexed { i, pendingImage ->
                    ItemMedia(
                        id = "pending_$i",
                        itemId = "",
                        collectionId = "",
                        fieldId = pendingImage.fieldId,
                        uri = pendingImage.uri.toString(),
                        isPrimary = pendingImage.isPrimary,
                        orderIndex = i,
                        createdAt = "",
                        updatedAt = ""
                    )
                }

                is ItemMode.Edit -> uiState.itemMedia
            }
        val isNameField = field.fieldSpecs.systemKey == SystemKey.Name.value
        val currentValue = uiState.fieldValues[field.id]
        val numberState = uiState.numberFieldStates[field.id]
        val isLoading = uiState.isUploadingImage
        val options = uiState.fieldOptions[field.id] ?: emptyList()
        // Only the name field of a new item gets nameFocusRequester, and every other field,
        // including the name field while editing, gets null.
        val focusRequester = if (isNameField && uiState.mode is ItemMode.New) {
            nameFocusRequester
        } else {
            null
        }

        // Each callback closes over this row's field, so FieldInputRenderer can report changes
        // without passing the field back itself.
        FieldInputRenderer(
            field = field,
            currentValue = currentValue,
            onValueChange = { value -> onFieldValueChange(field, value) },
            numberFieldState = numberState,
            onNumberFieldTextChanged = { text -> onNumberFieldTextChanged(field, text) },
            onQuantityIncrement = { onQuantityIncrement(field) },
            onQuantityDecrement = { onQuantityDecrement(field) },
            images = media,
            onAddImage = { target -> onImageAdd(target) },
            onImageDelete = { image, fieldId ->
                val pendingIndex = image.id.removePrefix("pending_").toIntOrNull()
                val pendingImage =
                    if (uiState.mode is ItemMode.New && pendingIndex != null) {
                        // An id like pending_1 parses to 1 and selects the second pending image.
                        // getOrNull returns null when that index is out of range, which sends the
                        // deletion down the onImageDelete path.
                        uiState.pendingImages.getOrNull(pendingIndex)
                    } else {
                        null
                    }
                if (pendingImage != null) {
                    // A placeholder is handed back as the PendingImage it was built from.
                    onRemovePendingImage(pendingImage)
                } else {
                    onImageDelete(image, fieldId)
                }
            },
            imageUrlProvider = getImageUrl,
            isUploadingImage = isLoading,
            error = error,
            modifier = Modifier.fillMaxWidth(),
            dropdownOptions = options,
            onBarcodeScan = { onBarcodeScan(field, field.id) },
            onShowImageLimitMessage = {
                Toast.makeText(context, R.string.image_limit_reached, Toast.LENGTH_SHORT).show()
            },
            onImageLimitReached = onImageLimitReached,
            onDropdownManage = { onDropdownManage(field, field.id) },
            maxImages = maxImages,
            focusRequester = focusRequester
        )
    }
}
