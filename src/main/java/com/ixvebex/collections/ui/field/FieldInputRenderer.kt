/*
 * Renders the editing control for one item field by matching the string identifier of its field
 * type and passing each input composable only the state and callbacks it uses. Stored values
 * arrive as a TypedFieldValue and are narrowed with safe casts, so a null value or one of another
 * subtype falls back to an empty string, false, an empty list or null instead of throwing. Most
 * inputs report edits through onValueChange as an untyped Any?. Quantity, number and currency
 * inputs instead read a NumberFieldUiState held by the caller and report raw text, and quantity
 * also reports step clicks. Image and dropdown inputs get their media, upload status, option lists
 * and extra callbacks from the caller.
 */
package com.ixvebex.collections.ui.field

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp
import com.ixvebex.collections.core.data.model.ItemMedia
import com.ixvebex.collections.core.data.model.field.Dropdown
import com.ixvebex.collections.core.data.model.field.Field
import com.ixvebex.collections.core.data.model.field.TypedFieldValue
import com.ixvebex.collections.core.data.model.field.types.FieldTypeDropDown
import com.ixvebex.collections.ui.item.inputs.BarcodeInputField
import com.ixvebex.collections.ui.item.inputs.BooleanInputField
import com.ixvebex.collections.ui.item.inputs.ColorInputField
import com.ixvebex.collections.ui.item.inputs.CurrencyInputField
import com.ixvebex.collections.ui.item.inputs.DateInputField
import com.ixvebex.collections.ui.item.inputs.DropDownInputField
import com.ixvebex.collections.ui.item.inputs.HyperlinkInputField
import com.ixvebex.collections.ui.item.inputs.ImageInputField
import com.ixvebex.collections.ui.item.inputs.MultiSelectDropDownInputField
import com.ixvebex.collections.ui.item.inputs.NumberInputField
import com.ixvebex.collections.ui.item.inputs.QuantityInputField
import com.ixvebex.collections.ui.item.inputs.RatingInputField
import com.ixvebex.collections.ui.item.inputs.TextInputField

/**
 * Generic field input renderer that picks the input for the field's type.
 *
 * When [validationError] is non-null, the rendered field is put into its error state
 * and receives the message.
 *
 * Quantity, number and currency fields use the [numberFieldUiState] and
 * [onNumberFieldTextChanged] parameters. All other field types use [value] and [onValueChange].
 */
@Composable
fun FieldInputRenderer(
    field: Field,
    value: TypedFieldValue?,
    onValueChange: (Any?) -> Unit,
    numberFieldUiState: NumberFieldUiState? = null,
    onNumberFieldTextChanged: (String) -> Unit = {},
    onQuantityIncrement: () -> Unit = {},
    onQuantityDecrement: () -> Unit = {},
    itemMedia: List<ItemMedia> = emptyList(),
    onImageAdd: (uri: String) -> Unit = {},
    onImageDelete: (mediaId: String, fileName: String) -> Unit = { _, _ -> },
    getImageUrl: (fileName: String) -> String = { "" },
    isUploadingImage: Boolean = false,
    validationError: String? = null,
    modifier: Modifier = Modifier,
    dropdowns: List<Dropdown> = emptyList(),
    onBarcodeScanClick: () -> Unit = {},
    onBarcodeManualEntryNotAllowed: () -> Unit = {},
    /** Passed to the image field for when the image limit is reached. */
    onImageLimitReached: () -> Unit = {},
    /** Called when the user taps "Manage" on a dropdown field. */
    onDropdownManageClick: () -> Unit = {},
    /** Maximum number of images allowed for this item. */
    maxImages: Int = 5,
    /** When supplied, passed to text and hyperlink fields. */
    focusRequester: FocusRequester? = null,
) {
    // The caller's modifier is applied first, then full width, so whichever input is chosen below
    // spans the available width.
    Column(
        modifier = modifier.fillMaxWidth().padding(vertical = 0.dp),
    ) {
        // The identifiers are matched as exact strings and the when has no else branch, so any
        // identifier not listed here renders an empty column with no error.
        when (field.fieldSpecs.fieldType.identifier()) {
            "QUANTITY_ATTR" -> {
                // With no number state passed, a default NumberFieldUiState is built on each
                // recomposition. Typed text goes only to onNumberFieldTextChanged, so it is shown
                // only if the caller passes back updated state.
                val uiState = numberFieldUiState ?: NumberFieldUiState()
                QuantityInputField(
                    field = field,
                    uiState = uiState,
                    onTextChange = onNumberFieldTextChanged,
                    onIncrement = onQuantityIncrement,
                    onDecrement = onQuantityDecrement,
                    errorMessage = validationError,
                )
            }

            "HYPERLINK_ATTR" -> {
                // A null or non-Text value becomes an empty string, so the hyperlink input is
                // always given a non-null string.
                val urlValue = (value as? TypedFieldValue.Text)?.value ?: ""
                HyperlinkInputField(
                    field = field,
                    value = urlValue,
                    onValueChange = onValueChange,
                    isError = validationError != null,
                    errorMessage = validationError,
                    focusRequester = focusRequester,
                )
            }

            "DATE_ATTR" -> {
                // Unlike the text-based fields, a missing or mismatched date is passed on as null
                // rather than replaced by a default.
                DateInputField(
                    field = field,
                    value = (value as? TypedFieldValue.Date)?.value,
                    onValueChange = onValueChange,
                    isError = validationError != null,
                    errorMessage = validationError,
                )
            }

            "RATING_ATTR" -> {
                RatingInputField(
                    field = field,
                    value = (value as? TypedFieldValue.Rating)?.value?.toDouble(),
                    onValueChange = onValueChange,
                    errorMessage = validationError,
                )
            }

            "NUMBER_ATTR" -> {
                // Same fallback as the quantity branch, but without increment and decrement
                // callbacks.
                val uiState = numberFieldUiState ?: NumberFieldUiState()
                NumberInputField(
                    field = field,
                    uiState = uiState,
                    onTextChange = onNumberFieldTextChanged,
                    errorMessage = validationError,
                )
            }

            "IMAGE_ATTR" -> {
                // The image input ignores value and works from itemMedia. maxImages (5 unless the
                // caller overrides it) is passed on together with onImageLimitReached.
                ImageInputField(
                    field = field,
                    itemMedia = itemMedia,
                    onImageAdd = onImageAdd,
                    onImageDelete = onImageDelete,
                    getImageUrl = getImageUrl,
                    isError = validationError != null,
                    errorMessage = validationError,
                    isUploading = isUploadingImage,
                    maxImages = maxImages,
                    onLimitReached = onImageLimitReached,
                )
            }

            "CURRENCY_ATTR" -> {
                // Currency follows the number branch exactly, with the same default-state
                // fallback.
                val uiState = numberFieldUiState ?: NumberFieldUiState()
                CurrencyInputField(
                    field = field,
                    uiState = uiState,
                    onTextChange = onNumberFieldTextChanged,
                    errorMessage = validationError,
                )
            }

            "DROPDOWN_ATTR" -> {
                // If the field's attributes are not the dropdown Attr type, a default Attr() is
                // used, so the branch still renders and that default's allowsMultiple decides
                // which variant appears.
                val attrs = (field.fieldSpecs.fieldAttributes as? FieldTypeDropDown.Attr)
                    ?: FieldTypeDropDown.Attr()
                if (attrs.allowsMultiple) {
                    // Multi-select reads optionIds while single-select reads optionId from the
                    // same DropDown value, so flipping allowsMultiple changes which part of a
                    // stored value is shown. A missing value gives an empty selection.
                    val selectedIds = (value as? TypedFieldValue.DropDown)?.optionIds ?: emptyList()
                    // The selection callback is remembered with onValueChange as its key, so the
                    // same lambda is reused across recompositions until the caller's callback
                    // changes. It forwards the List<String> of ids as the untyped value. This
                    // input takes the message as errorText, not errorMessage.
                    MultiSelectDropDownInputField(
                        field = field,
                        selectedIds = selectedIds,
                        onSelectionChange = remember(onValueChange) { { ids: List<String> -> onValueChange(ids) } },
                        dropdowns = dropdowns,
                        onManageClick = onDropdownManageClick,
                        isError = validationError != null,
                        errorText = validationError,
                    )
                } else {
                    // The single-select input receives dropdowns as its options and the selected
                    // id as a nullable value.
                    DropDownInputField(
                        field = field,
                        value = (value as? TypedFieldValue.DropDown)?.optionId,
                        onValueChange = onValueChange,
                        isError = validationError != null,
                        errorMessage = validationError,
                        options = dropdowns,
                        onManageClick = onDropdownManageClick,
                    )
                }
            }

            "BOOLEAN_ATTR" -> {
                // A missing or non-Bool value is shown as unchecked. This input receives no
                // validation error or message.
                BooleanInputField(
                    field = field,
                    checked = (value as? TypedFieldValue.Bool)?.value ?: false,
                    onCheckedChange = onValueChange,
                )
            }

            "TEXT_ATTR" -> {
                // Text and hyperlink are the only inputs given focusRequester, so only these two
                // can be focused by the caller.
                val textValue = (value as? TypedFieldValue.Text)?.value ?: ""
                TextInputField(
                    field = field,
                    value = textValue,
                    onValueChange = onValueChange,
                    isError = validationError != null,
                    errorMessage = validationError,
                    focusRequester = focusRequester,
                )
            }

            "COLOR_ATTR" -> {
                // A missing or mismatched color is passed on as null.
                ColorInputField(
                    field = field,
                    value = (value as? TypedFieldValue.Color)?.value,
                    onValueChange = onValueChange,
                    isError = validationError != null,
                    errorMessage = validationError,
                )
            }

            "BARCODE_ATTR" -> {
                // A null or non-Barcode value becomes an empty string. The scan and
                // manual-entry-not-allowed callbacks go straight to the input, which takes the
                // message as errorText.
                val barcodeValue = (value as? TypedFieldValue.Barcode)?.value ?: ""
                BarcodeInputField(
                    field = field,
                    value = barcodeValue,
                    onValueChange = onValueChange,
                    onScanClick = onBarcodeScanClick,
                    onManualEntryNotAllowed = onBarcodeManualEntryNotAllowed,
                    isError = validationError != null,
                    errorText = validationError,
                )
            }
        }
    }
}
