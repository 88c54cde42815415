/*
 * Backs the screen for creating, duplicating and editing an item in a collection. It loads the
 * collection's fields, dropdown options and stored values into one ItemUiState, takes edits as
 * typed field values plus separate per-field number text states, and validates and saves through
 * the create or update use case. The ItemMode in the state decides most branches: in New mode
 * images are queued as pending and saved with the item and barcode lookups run, while in Edit mode
 * images are saved at once and the media list is reloaded. Collection, folder, edit item and
 * upload field ids live in the SavedStateHandle so they outlive recreation, and one-off messages
 * go out through the events flow. A load must come before editing, validation and image actions,
 * since those look up fields and mode in the current state.
 */
package com.ixvebex.collections.ui.item

import android.net.Uri
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixvebex.collections.R
import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.components.UnsupportedFieldDialogState
import com.ixvebex.collections.core.constants.BarcodeFormats
import com.ixvebex.collections.core.data.analytics.AppAnalytics
import com.ixvebex.collections.core.data.model.barcodelookup.BarcodeLookupResult
import com.ixvebex.collections.core.data.model.field.Dropdown
import com.ixvebex.collections.core.data.model.field.Field
import com.ixvebex.collections.core.data.model.field.FieldValue
import com.ixvebex.collections.core.data.model.field.SystemKey
import com.ixvebex.collections.core.data.model.field.TypedFieldValue
import com.ixvebex.collections.core.data.model.field.isBarcodeField
import com.ixvebex.collections.core.data.model.field.isDropDown
import com.ixvebex.collections.core.data.model.field.isNumberField
import com.ixvebex.collections.core.data.model.field.types.FieldTypeCurrency
import com.ixvebex.collections.core.data.model.field.types.FieldTypeDropDown
import com.ixvebex.collections.core.data.model.field.types.FieldTypeNumber
import com.ixvebex.collections.core.data.model.field.types.FieldTypeQuantity
import com.ixvebex.collections.core.data.model.settings.barcodeFormats
import com.ixvebex.collections.core.data.repositories.MediaStorageRepository
import com.ixvebex.collections.core.data.usecases.barcodelookup.LookupBarcodeUseCase
import com.ixvebex.collections.core.data.usecases.dropdown.GetDropdownUseCase
import com.ixvebex.collections.core.data.usecases.fields.GetFieldsUseCase
import com.ixvebex.collections.core.data.usecases.image.DeleteImageAndMediaUseCase
import com.ixvebex.collections.core.data.usecases.image.DownloadImageFromUrlUseCase
import com.ixvebex.collections.core.data.usecases.image.SaveImageForExistingItemUseCase
import com.ixvebex.collections.core.data.usecases.itemmedia.GetItemMediaUseCase
import com.ixvebex.collections.core.data.usecases.items.CreateItemUseCase
import com.ixvebex.collections.core.data.usecases.items.GetItemByIdUseCase
import com.ixvebex.collections.core.data.usecases.items.IsItemModifiedUseCase
import com.ixvebex.collections.core.data.usecases.items.PendingImage
import com.ixvebex.collections.core.data.usecases.items.UpdateItemUseCase
import com.ixvebex.collections.core.data.usecases.settings.GetSettingUseCase
import com.ixvebex.collections.core.exceptions.UnknownFieldTypeException
import com.ixvebex.collections.core.exceptions.unknownFieldTypeCause
import com.ixvebex.collections.core.number.NumberFormatter
import com.ixvebex.collections.core.number.NumberParser
import com.ixvebex.collections.core.number.NumberValidator
import com.ixvebex.collections.core.restrictions.RestrictionManager
import com.ixvebex.collections.core.restrictions.RestrictionType
import com.ixvebex.collections.core.utils.FieldValidator
import com.ixvebex.collections.core.validation.BarcodeSanitizer
import com.ixvebex.collections.core.validation.NumberFieldInputProcessor
import com.ixvebex.collections.core.validation.SanitizeMode
import com.ixvebex.collections.ui.field.NumberFieldUiState
import java.math.BigDecimal
import java.util.Locale
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Every change to the screen state goes through updateState, which replaces the immutable
 * ItemUiState with a modified copy. The use cases are called from coroutines in viewModelScope and
 * report through Result.Success or Result.Error.
 */
class ItemViewModel(
    private val savedStateHandle: SavedStateHandle,
    private val getFieldsUseCase: GetFieldsUseCase,
    private val isItemModifiedUseCase: IsItemModifiedUseCase,
    internal val createItemUseCase: CreateItemUseCase,
    private val getItemByIdUseCase: GetItemByIdUseCase,
    internal val updateItemUseCase: UpdateItemUseCase,
    private val deleteImageAndMediaUseCase: DeleteImageAndMediaUseCase,
    private val saveImageForExistingItemUseCase: SaveImageForExistingItemUseCase,
    private val getItemMediaUseCase: GetItemMediaUseCase,
    private val getDropdownUseCase: GetDropdownUseCase,
    private val mediaStorageRepository: MediaStorageRepository,
    private val getBarcodeFormatsUseCase: GetSettingUseCase<List<String>>,
    private val restrictionManager: RestrictionManager,
    private val lookupBarcodeUseCase: LookupBarcodeUseCase, // For barcode lookup
    private val downloadImageFromUrlUseCase: DownloadImageFromUrlUseCase, // For downloading images
) : ViewModel() {

    // Backed by SavedStateHandle
    private var currentCollectionId: String?
        get() = savedStateHandle[KEY_COLLECTION_ID]
        set(value) {
            // Set by loadFields and, from the loaded item, by loadExistingItem. uploadImageForItem
            // and submitItem stop early while it is still null.
            savedStateHandle[KEY_COLLECTION_ID] = value
        }
    /**
     * Folder for a new item, given to loadFields and passed to createItemUseCase. Its setter is
     * private, so getCurrentFolderId is the only other way to read it.
     */
    private var currentFolderId: String?
        get() = savedStateHandle[KEY_FOLDER_ID]
        private set(value) {
            savedStateHandle[KEY_FOLDER_ID] = value
        }
    internal fun getCurrentFolderId(): String? = currentFolderId
    /**
     * Field that the next picked image belongs to. setFieldIdForImageUpload stores a non-null id
     * only while that field is below the photo limit, and it always stores null.
     */
    var currentFieldIdForImageUpload: String?
        get() = savedStateHandle[KEY_FIELD_ID_FOR_IMAGE_UPLOAD]
        set(value) {
            savedStateHandle[KEY_FIELD_ID_FOR_IMAGE_UPLOAD] = value
        }
    /**
     * Written by loadExistingItem. The same key is read when the initial state is built, so a
     * recreated ViewModel starts in Edit mode for that item.
     */
    private var editItemId: String?
        get() = savedStateHandle[KEY_EDIT_ITEM_ID]
        set(value) {
            savedStateHandle[KEY_EDIT_ITEM_ID] = value
        }

    /**
     * Keys into savedStateHandle for the four properties above, so their values are restored
     * together with the handle.
     */
    companion object {
        private const val KEY_COLLECTION_ID = "collection_id"
        private const val KEY_FOLDER_ID = "folder_id"
        private const val KEY_FIELD_ID_FOR_IMAGE_UPLOAD = "field_id_for_image_upload"
        private const val KEY_EDIT_ITEM_ID = "edit_item_id"
    }

    /**
     * The mode is restored from the saved edit item id: a stored id such as "42" gives
     * ItemMode.Edit("42"), and no id gives ItemMode.New. Every other property keeps ItemUiState's
     * defaults until a load fills it.
     */
    private val _uiState = MutableStateFlow<ItemUiState>(
        ItemUiState(
            mode = savedStateHandle.get<String>("edit_item_id")?.let { ItemMode.Edit(it) }
                ?: ItemMode.New
        )
    )
    val uiState: StateFlow<ItemUiState> = _uiState.asStateFlow()

    /**
     * The flow is created with no replay and no buffer. emit suspends until active collectors
     * receive the event, and an event emitted while nothing collects is dropped.
     */
    private val _events = MutableSharedFlow<ItemEvent>()
    val events: SharedFlow<ItemEvent> = _events.asSharedFlow()

    fun dismissUnsupportedFieldDialog() {
        // Replaces the dialog state with a default-constructed one; showUnsupportedFieldDialog
        // builds it with true.
        updateState { it.copy(unsupportedFieldDialogState = UnsupportedFieldDialogState()) }
    }

    private fun handleUnsupportedFieldException(throwable: Throwable): Boolean {
        // Returns true, and shows the dialog, only when unknownFieldTypeCause finds an
        // UnknownFieldTypeException for the throwable. The load paths then return at once instead
        // of setting an error message.
        val exception = throwable.unknownFieldTypeCause ?: return false
        showUnsupportedFieldDialog(exception)
        return true
    }

    private fun showUnsupportedFieldDialog(exception: UnknownFieldTypeException) {
        exception.printStackTrace()
        // Replaces the whole state rather than copying it. Fields, values, media, pending images
        // and mode all return to ItemUiState's defaults, and only the dialog flag is set.
        _uiState.value = ItemUiState(unsupportedFieldDialogState = UnsupportedFieldDialogState(true))
    }

    /**
     * Generates a full URL from an image path.
     * For content URIs: returns as-is
     */
    fun getImageUrl(imagePath: String): String {
        // A path starting with "content" is treated as a content URI and returned unchanged. Any
        // other path is resolved synchronously by the media storage repository.
        return when {
            // Already a content URI - return as-is
            imagePath.startsWith("content") -> imagePath
            // Otherwise resolve it through the media storage repository
            else -> mediaStorageRepository.getImageUrlSync(imagePath)
        }
    }


    fun loadFields(
        collectionId: String,
        scannedBarcode: String? = null,
        sourceItemId: String? = null,
        folderId: String? = null,
    ) {
        // Stored before the coroutine starts, so image uploads and submit see the collection and
        // folder even while the fields are still loading.
        currentCollectionId = collectionId
        currentFolderId = folderId
        viewModelScope.launch {
            // Clears old validation errors and any error message before the fields request.
            updateState { it.copy(isLoading = true, validationErrors = emptyMap(), error = null) }
            when (val result = getFieldsUseCase(collectionId)) {
                is Result.Success -> {
                    val fields = result.data
                    val currentState = _uiState.value

                    // Load dropdown options for dropdown fields
                    val dropdownOptions =
                        loadDropdownOptions(fields) // Initialize field values - check if we already have values (recreation vs first load)
                    // Values are chosen in this order. A source item id copies that item's values.
                    // Values already in the state are kept, so a repeated load after recreation
                    // keeps the edits. Otherwise each field gets its default, and a scanned
                    // barcode fills barcode fields.
                    val fieldValues = if (shouldDuplicateItem(sourceItemId)) {
                        copyFieldValuesFromSource(sourceItemId!!)
                    } else if (currentState.fieldValues.isNotEmpty()) {
                        // Values exist from a previous load - keep them
                        currentState.fieldValues
                    } else {
                        // First time loading - use provided values or defaults
                        fields.associate { field ->
                            field.id to getDefaultFieldValue(field, dropdownOptions, scannedBarcode)
                        }
                    }

                    // Initialize number field states for number/quantity/currency fields
                    val numberFieldStates = fields
                        .filter { it.isNumberField }
                        .associate { field ->
                            val initialValue = fieldValues[field.id]?.rawValue
                            field.id to initializeNumberFieldState(field, initialValue)
                        }

                    // itemMedia is left empty here; only loadExistingItem and image uploads fill
                    // it.
                    updateState {
                        it.copy(
                            isLoading = false,
                            fields = fields,
                            fieldValues = fieldValues,
                            numberFieldStates = numberFieldStates,
                            fieldOptions = dropdownOptions,
                            validationErrors = emptyMap(),
                            itemMedia = emptyList(),
                            error = null
                        )
                    }
                    // Auto-lookup if barcode was scanned and we're in new item mode
                    if (scannedBarcode != null && _uiState.value.mode is ItemMode.New) {
                        lookupBarcodeDetails(scannedBarcode)
                    }
                }

                is Result.Error -> {
                    // On an unsupported field type the dialog replaces the state, and the
                    // coroutine ends without setting an error message.
                    if (handleUnsupportedFieldException(result.exception)) return@launch
                    updateState {
                        it.copy(
                            isLoading = false,
                            error = result.exception.message ?: "Failed to load fields"
                        )
                    }
                }
            }
        }
    }

    /**
     * Loads an existing item by ID for editing, together with the fields of its collection,
     * the dropdown options and the item's media.
     */
    fun loadExistingItem(itemId: String) {
        // Stored first, so recreation restores Edit mode even if loading has not finished.
        editItemId = itemId
        viewModelScope.launch {
            // The mode switches to Edit before the request, so later saves go to updateItemUseCase
            // and images added from now on are saved at once.
            updateState { it.copy(isLoading = true, mode = ItemMode.Edit(itemId), error = null) }
            // Load item and values
            when (val result = getItemByIdUseCase(itemId)) {
                is Result.Success -> {
                    val itemWithValues = result.data
                    if (itemWithValues != null) {
                        // The collection comes from the stored item rather than from the caller,
                        // so image uploads and submit use the item's own collection.
                        currentCollectionId = itemWithValues.item.collectionId

                        // Stored values are grouped per field id because a multi-select dropdown
                        // keeps one FieldValue per selected option; aggregateFieldValue merges
                        // each group.
                        val valuesMap = itemWithValues.fieldValues
                            .groupBy { it.fieldId }
                            .toMutableMap()

                        // Load fields for this collection
                        when (val fieldsResult =
                            getFieldsUseCase(itemWithValues.item.collectionId)) {
                            is Result.Success -> {
                                val fields = fieldsResult.data
                                // Every field of the collection gets a value: a field with no
                                // stored row gets its type default, and stored rows whose field id
                                // is not in the collection are ignored.
                                val fieldValues = fields.associate { field ->
                                    field.id to aggregateFieldValue(field, valuesMap[field.id])
                                }

                                // Initialize number field states for number/quantity/currency fields
                                val numberFieldStates = fields
                                    .filter { it.isNumberField }
                                    .associate { field ->
                                        val initialValue = fieldValues[field.id]?.rawValue
                                        field.id to initializeNumberFieldState(field, initialValue)
                                    }

                                // Options are loaded after the values here because stored dropdown
                                // values already carry their option ids. The isDefault option is
                                // not applied to an existing item.
                                val dropdownOptions = loadDropdownOptions(fields)

                                // Load media for this item
                                when (val mediaResult = getItemMediaUseCase(itemId)) {
                                    is Result.Success -> {
                                        updateState {
                                            it.copy(
                                                isLoading = false,
                                                fields = fields,
                                                fieldValues = fieldValues,
                                                numberFieldStates = numberFieldStates,
                                                fieldOptions = dropdownOptions,
                                                validationErrors = emptyMap(),
                                                itemMedia = mediaResult.data,
                                                error = null
                                            )
                                        }
                                    }

                                    is Result.Error -> {
                                        updateState {
                                            it.copy(
                                                isLoading = false,
                                                fields = fields,
                                                fieldValues = fieldValues,
                                                numberFieldStates = numberFieldStates,
                                                fieldOptions = dropdownOptions,
                                                validationErrors = emptyMap(),
                                                itemMedia = emptyList(),
                                                error = null
                                            )
                                        }
                                    }
                                }
                            }

                            is Result.Error -> {
                                if (handleUnsupportedFieldException(fieldsResult.exception)) return@launch
                                updateState {
                                    it.copy(
                                        isLoading = false,
                                        error = fieldsResult.exception.message
                                            ?: "Failed to load fields"
                                    )
                                }
                            }
                        }
                    } else {
                        // A null result means no item has that id. The fields and values already
                        // in the state are left as they were.
                        updateState { it.copy(isLoading = false, error = "Item not found") }
                    }
                }

                is Result.Error -> {
                    if (handleUnsupportedFieldException(result.exception)) return@launch
                    updateState {
                        it.copy(
                            isLoading = false,
                            error = result.exception.message ?: "Failed to load item"
                        )
                    }
                }
            }
        }
    }

    /**
     * Used by loadFields when duplicating. Values are built from the fields of the source item's
     * own collection and keyed by field id, so loadFields matches them to target fields only
     * through shared ids. Any failure returns an empty map, which leaves every field without a
     * value rather than with defaults.
     */
    private suspend fun copyFieldValuesFromSource(sourceItemId: String): Map<String, TypedFieldValue> {
        when (val result = getItemByIdUseCase(sourceItemId)) {
            is Result.Success -> {
                // A missing source item gives an empty map.
                val itemWithValues = result.data ?: return emptyMap()

                // Load fields for this collection
                when (val fieldsResult =
                    getFieldsUseCase(itemWithValues.item.collectionId)) {
                    is Result.Success -> {
                        val fields = fieldsResult.data
                        val valuesMap = itemWithValues.fieldValues
                            .groupBy { it.fieldId }
                        return fields.associate { field ->
                            field.id to aggregateFieldValue(field, valuesMap[field.id])
                        }
                    }

                    is Result.Error -> {
                        fieldsResult.exception.printStackTrace()
                        return emptyMap()
                    }
                }
            }

            is Result.Error -> {
                // For an unsupported type the dialog replaces the whole state. loadFields then
                // copies its results onto that fresh state, so the dialog flag stays set.
                if (handleUnsupportedFieldException(result.exception)) return emptyMap()
                result.exception.printStackTrace()
                return emptyMap()
            }
        }
    }

    /**
     * Duplication is chosen whenever a source item id is given.
     */
    private fun shouldDuplicateItem(sourceItemId: String?) = (sourceItemId != null)

    fun updateFieldValue(fieldId: String, value: Any?) {
        // Unknown field ids are ignored.
        val fieldSpec = _uiState.value.fields.find { it.id == fieldId } ?: return
        // The raw value is converted by the field's own type through fromRawValue.
        val newValue = fieldSpec.fieldSpecs.fieldType.fromRawValue(value)
        updateState { state ->
            val newValues = state.fieldValues.toMutableMap()
            newValues[fieldId] = newValue
            // Only clears the field's error. It reappears only at the next validateAndSubmit or,
            // for number fields, the next text change.
            val newErrors = state.validationErrors.toMutableMap().apply {
                remove(fieldId)
            }
            state.copy(
                fieldValues = newValues,
                validationErrors = newErrors
            )
        }
    }

    /**
     * Updates the raw text state for a number-based field (Number/Quantity/Currency).
     * This handles input parsing, sanitization, and validation.
     */
    fun onNumberFieldTextChanged(fieldId: String, rawText: String) {
        // Unknown field ids are ignored.
        val field = _uiState.value.fields.find { it.id == fieldId } ?: return

        // evaluate returns the text to show, the parsed value when there is one, and an error when
        // the text breaks the field's rules.
        val result = NumberFieldInputProcessor.evaluate(field, rawText)
        val newFieldState = NumberFieldUiState(
            text = result.text,
            value = result.value
        )

        updateState { state ->
            // Update number field state
            val newNumberStates = state.numberFieldStates.toMutableMap()
            newNumberStates[fieldId] = newFieldState

            // Update regular field values for persistence
            val newFieldValues = state.fieldValues.toMutableMap()
            val resultValue = result.value
            // There are three cases. A parsed value replaces the stored value. Blank text removes
            // the stored value. Text with no parsed value leaves the last stored value in place,
            // while the text state holds the new text.
            if (resultValue != null) {
                // Number types are matched by their identifier strings and wrapped directly in the
                // matching typed value; any other type goes through fromRawValue.
                val newFieldValue = when (field.fieldSpecs.fieldType.identifier()) {
                    "NUMBER_ATTR" -> TypedFieldValue.Number(resultValue)
                    "QUANTITY_ATTR" -> TypedFieldValue.Quantity(resultValue)
                    "CURRENCY_ATTR" -> TypedFieldValue.Currency(resultValue)
                    else -> field.fieldSpecs.fieldType.fromRawValue(resultValue)
                }
                newFieldValues[fieldId] = newFieldValue
            } else if (result.text.isBlank()) {
                newFieldValues.remove(fieldId)
            }

            // Update validation errors
            val newErrors = state.validationErrors.toMutableMap()
            val resultError = result.error
            // The field's error is set or cleared on every text change, unlike updateFieldValue,
            // which only clears it.
            if (resultError != null) {
                newErrors[fieldId] =
                    ValidationError(resultError.messageRes, resultError.args)
            } else {
                newErrors.remove(fieldId)
            }

            state.copy(
                numberFieldStates = newNumberStates,
                fieldValues = newFieldValues,
                validationErrors = newErrors
            )
        }
    }

    /**
     * Increments a quantity field value.
     */
    fun onQuantityIncrement(fieldId: String) {
        val field = _uiState.value.fields.find { it.id == fieldId } ?: return
        val currentState = _uiState.value.numberFieldStates[fieldId]
        // The step starts from the parsed value in the number state, or from null when there is
        // none. increment returns text, which then passes through the same evaluation and storage
        // as typed input.
        val newText = NumberFieldInputProcessor.increment(field, currentState?.value)
        onNumberFieldTextChanged(fieldId, newText)
    }

    /**
     * Decrements a quantity field value.
     */
    fun onQuantityDecrement(fieldId: String) {
        val field = _uiState.value.fields.find { it.id == fieldId } ?: return
        val currentState = _uiState.value.numberFieldStates[fieldId]
        // Mirrors increment in the other direction; the returned text is evaluated as if it had
        // been typed.
        val newText = NumberFieldInputProcessor.decrement(field, currentState?.value)
        onNumberFieldTextChanged(fieldId, newText)
    }

    fun setFieldIdForImageUpload(fieldId: String?) {
        // A null id clears the target field without any check.
        if (fieldId != null) {
            // Check photo limit for this specific field
            val currentMediaForField = _uiState.value.itemMedia.count { it.fieldId == fieldId }
            val maxAllowed = restrictionManager.getPhotoLimit()

            // At or above the limit nothing is stored. If canAddPhoto still allows that count, a
            // snackbar is shown; otherwise restrictionType is set, which opens the photo
            // restriction sheet. For example, with a limit of 5, a field with 5 images takes one
            // of these branches, and a field with 4 stores the id.
            if (currentMediaForField >= maxAllowed) {
                if (restrictionManager.canAddPhoto(currentMediaForField)) {
                    viewModelScope.launch {
                        _events.emit(ItemEvent.ShowSnackbar(R.string.image_limit_reached))
                    }
                    return
                } else {
                    updateState {
                        it.copy(
                            restrictionType = RestrictionType.Photos
                        )
                    }
                    return
                }
            }
        }
        currentFieldIdForImageUpload = fieldId
    }

    /**
     * Called when user tries to add an image but has reached their field's limit.
     * Shows the limit message, or the photo restriction sheet when no more photos can be added.
     */
    fun onImageLimitReached() {
        // canAddPhoto is asked with the limit itself as the count. If it is allowed, the snackbar
        // is shown; otherwise restrictionType is set to Photos and stays set until
        // dismissRestrictionSheet clears it.
        val maxAllowed = restrictionManager.getPhotoLimit()
        if (restrictionManager.canAddPhoto(maxAllowed)) {
            viewModelScope.launch {
                _events.emit(ItemEvent.ShowSnackbar(R.string.image_limit_reached))
            }
        } else {
            updateState {
                it.copy(
                    restrictionType = RestrictionType.Photos
                )
            }
        }
    }

    /**
     * Asks restrictionManager on every call; nothing is cached here.
     */
    fun getPhotoLimit(): Int = restrictionManager.getPhotoLimit()

    /**
     * Dismisses the visible restriction bottom sheet.
     */
    fun dismissRestrictionSheet() {
        updateState { it.copy(restrictionType = null) }
    }

    fun uploadImageForItem(uri: Uri, fieldId: String? = null, isPrimary: Boolean = false) {
        // The collection id is checked in both modes, although only the Edit path below passes it
        // to a use case.
        val collectionId = currentCollectionId
        if (collectionId == null) {
            // Without a collection id the call is logged and does nothing else.
            AppAnalytics.logAppStateError("ItemViewModel.uploadImageForItem - Collection id is null")
            return
        }
        val mode = _uiState.value.mode

        // For new items, queue images as pending until item is saved
        if (mode is ItemMode.New) {
            // Check field limit for pending images
            if (fieldId != null) {
                // The limit is checked against this field's pending images, with the same snackbar
                // or restriction sheet outcome as setFieldIdForImageUpload.
                val currentPendingForField =
                    _uiState.value.pendingImages.count { it.fieldId == fieldId }
                val maxAllowed = restrictionManager.getPhotoLimit()

                if (currentPendingForField >= maxAllowed) {
                    if (restrictionManager.canAddPhoto(currentPendingForField)) {
                        viewModelScope.launch {
                            _events.emit(ItemEvent.ShowSnackbar(R.string.image_limit_reached))
                        }
                        return
                    } else {
                        updateState {
                            it.copy(
                                restrictionType = RestrictionType.Photos
                            )
                        }
                        return
                    }
                }
            }
            // Pending images keep their insertion order; removePendingImage addresses them by
            // index in this list.
            val newPendingImage = PendingImage(uri, fieldId, isPrimary)
            updateState {
                it.copy(pendingImages = it.pendingImages + newPendingImage)
            }
            return
        }
        // Any mode that is not New is Edit, so the cast holds here.
        val itemId = (mode as ItemMode.Edit).itemId

        // Check field limit for this specific field
        if (fieldId != null) {
            // In Edit mode the limit is checked against this field's saved media.
            val currentMediaForField = _uiState.value.itemMedia.count { it.fieldId == fieldId }
            val maxAllowed = restrictionManager.getPhotoLimit()

            if (currentMediaForField >= maxAllowed) {
                if (restrictionManager.canAddPhoto(currentMediaForField)) {
                    viewModelScope.launch {
                        _events.emit(ItemEvent.ShowSnackbar(R.string.image_limit_reached))
                    }
                    return
                } else {
                    updateState {
                        it.copy(
                            restrictionType = RestrictionType.Photos
                        )
                    }
                    return
                }
            }
        }

        // Set before the launch so progress shows at once. Every result path below clears it.
        updateState { it.copy(isUploadingImage = true) }
        viewModelScope.launch {
            val res = saveImageForExistingItemUseCase(uri, collectionId, itemId, fieldId, isPrimary)
            when (res) {
                is Result.Success -> {
                    // Reload the item's media so the new image is shown
                    when (val mediaResult = getItemMediaUseCase(itemId)) {
                        is Result.Success -> {
                            updateState {
                                it.copy(
                                    isUploadingImage = false,
                                    itemMedia = mediaResult.data
                                )
                            }
                        }

                        is Result.Error -> {
                            updateState { it.copy(isUploadingImage = false) }
                        }
                    }
                }

                is Result.Error -> {
                    // A save failure is logged to analytics and reported with a snackbar.
                    AppAnalytics.logException("ItemViewModel.uploadImageForItem", res.exception)
                    updateState {
                        it.copy(
                            isUploadingImage = false
                        )
                    }
                    _events.emit(ItemEvent.ShowSnackbar(R.string.image_upload_failed))
                }
            }
        }
    }

    fun removePendingImage(index: Int) {
        updateState {
            val newPendingImages = it.pendingImages.toMutableList()
            // Out-of-range indexes are ignored. A removal shifts later images down by one, so the
            // indexes the UI holds change with it.
            if (index in newPendingImages.indices) {
                newPendingImages.removeAt(index)
            }
            it.copy(pendingImages = newPendingImages)
        }
    }

    fun deleteItemMedia(mediaId: String, imagePath: String) {
        viewModelScope.launch {
            // The mode is cast to Edit inside the coroutine, so this must only be called for an
            // existing item.
            val itemId = (uiState.value.mode as ItemMode.Edit).itemId
            when (deleteImageAndMediaUseCase(mediaId, imagePath, itemId)) {
                is Result.Success -> {
                    // Reload the item's media so the deleted image disappears
                    val mode = _uiState.value.mode
                    if (mode is ItemMode.Edit) {
                        when (val mediaResult = getItemMediaUseCase(mode.itemId)) {
                            is Result.Success -> {
                                updateState {
                                    it.copy(
                                        itemMedia = mediaResult.data
                                    )
                                }
                            }

                            is Result.Error -> {}
                        }
                    }
                }

                is Result.Error -> {
                    // On failure the media list is left as it was and only the snackbar is shown.
                    _events.emit(ItemEvent.ShowSnackbar(R.string.image_delete_failed))
                }
            }
        }

    }


    /**
     * Called when a barcode is scanned for a field.
     * Updates the field value and triggers barcode lookup if in New mode.
     */
    fun onBarcodeScanned(fieldId: String, scannedValue: String) {
        // The value is sanitized in SMART mode before it is stored, and the lookup uses the same
        // sanitized value.
        val sanitizedValue = BarcodeSanitizer.sanitize(scannedValue, SanitizeMode.SMART)
        updateFieldValue(fieldId, sanitizedValue)
        // Existing items receive the scanned value but no lookup.
        if (_uiState.value.mode is ItemMode.New) {
            lookupBarcodeDetails(sanitizedValue)
        }
    }

    /**
     * Gets the configured barcode formats from settings.
     */
    suspend fun getBarcodeFormats(): List<String> {
        // An empty saved list, an error result and a thrown exception all fall back to every
        // barcode format.
        return try {
            when (val result =
                getBarcodeFormatsUseCase(barcodeFormats)) {
                is Result.Success -> result.data.ifEmpty { BarcodeFormats.ALL_FORMATS }
                is Result.Error -> BarcodeFormats.ALL_FORMATS
            }
        } catch (e: Exception) {
            e.printStackTrace()
            BarcodeFormats.ALL_FORMATS
        }
    }

    fun validateAndSubmit() {
        val state = _uiState.value
        val errors = mutableMapOf<String, ValidationError>()
        // Every field is checked against the current state, the errors are stored, and the item is
        // submitted only when there are none.
        state.fields.forEach { field ->
            val fieldTypeId = field.fieldSpecs.fieldType.identifier()
            // Number types are recognised by identifier strings, as in onNumberFieldTextChanged,
            // and are validated from their text state rather than from fieldValues.
            val isNumberField = fieldTypeId in listOf(
                "NUMBER_ATTR",
                "QUANTITY_ATTR",
                "CURRENCY_ATTR"
            )
            if (isNumberField) {
                val fieldState = state.numberFieldStates[field.id]
                // The shown text is checked first, as empty text when the field has no state. The
                // parsed value is checked only when it exists, and a text error wins over a value
                // error.
                val textError = NumberValidator.validateText(field, fieldState?.text ?: "")
                val rawError = fieldState?.value?.let { NumberValidator.validate(field, it) }
                val activeError = textError ?: rawError
                if (activeError != null) {
                    errors[field.id] =
                        ValidationError(activeError.messageRes, activeError.args)
                } else if (field.fieldSpecs.required && fieldState?.value == null) {
                    errors[field.id] = ValidationError(R.string.field_error_required, emptyList())
                }
            } else {
                // Other fields are validated from the raw value of their typed value; a field with
                // no entry is validated with null.
                val value = state.fieldValues[field.id]
                val raw = value?.rawValue
                val result = FieldValidator.validateField(field, raw)
                if (result is FieldValidator.ValidationResult.Error) {
                    errors[field.id] =
                        ValidationError(result.messageRes, result.args)
                }
            }
        }
        // The new map replaces all earlier errors, so errors of fields that now pass are cleared.
        updateState {
            it.copy(
                validationErrors = errors,
            )
        }
        if (errors.isNotEmpty()) {
            // Validation failed, errors are shown in the UI
            return
        }
        submitItem()
    }

    private fun submitItem() {
        // The state is read once before the coroutine, so values edited while the save runs are
        // not part of this save.
        val state = _uiState.value
        // Without a collection id nothing is saved, isSubmitting is never set and no error is shown.
        val collectionId = currentCollectionId ?: return

        updateState { it.copy(isSubmitting = true) }
        viewModelScope.launch {
            // A new item is created together with its folder and queued images. An edit passes
            // only fields and values, since images of an existing item were saved as they were
            // added.
            if (state.mode is ItemMode.New) {
                when (val result = createItemUseCase(
                    collectionId = collectionId,
                    folderId = currentFolderId,
                    fields = state.fields,
                    fieldValues = state.fieldValues,
                    pendingImages = state.pendingImages,
                )) {
                    is Result.Success -> {
                        // The screen leaves once isSubmitted is set.
                        updateState { it.copy(isSubmitting = false, isSubmitted = true) }
                    }

                    is Result.Error -> {
                        // A failure clears isSubmitting and shows the exception message, or a
                        // fixed text when it has none; isSubmitted stays unset.
                        updateState {
                            it.copy(
                                isSubmitting = false,
                                error = result.exception.message ?: "Failed to save item"
                            )
                        }
                    }
                }
            } else {
                val itemId = (state.mode as ItemMode.Edit).itemId
                when (val result = updateItemUseCase(
                    itemId = itemId,
                    fields = state.fields,
                    fieldValues = state.fieldValues
                )) {
                    is Result.Success -> {
                        updateState { it.copy(isSubmitting = false, isSubmitted = true) }
                    }

                    is Result.Error -> {
                        updateState {
                            it.copy(
                                isSubmitting = false,
                                error = result.exception.message ?: "Failed to save item"
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Creates a [NumberFieldUiState] for a field based on its current value and format.
     * This is used during loading to populate initial text and raw values.
     */
    private fun initializeNumberFieldState(field: Field, value: Any?): NumberFieldUiState {
        // The device's default locale is used for both formatting and parsing, so the text parses
        // back in the same locale it was written in.
        val locale = Locale.getDefault()
        val precision = NumberFieldInputProcessor.getEffectivePrecision(field)

        // BigDecimal and Double values are formatted with the field's effective precision, and the
        // last argument is true only for quantity fields with a precision above zero. Long and Int
        // are written as plain digits, strings are kept, and null or any other type gives empty
        // text.
        val initialText = when (value) {
            is BigDecimal -> {
                NumberFormatter.formatForDisplay(
                    value,
                    precision,
                    locale,
                    field.fieldSpecs.fieldType is FieldTypeQuantity && precision > 0
                )
            }

            is Double -> NumberFormatter.formatForDisplay(
                BigDecimal.valueOf(value),
                precision,
                locale,
                field.fieldSpecs.fieldType is FieldTypeQuantity && precision > 0
            )

            is Long -> value.toString()
            is Int -> value.toString()
            is String -> value.ifEmpty { "" }
            else -> ""
        }

        // The value is parsed back from the text rather than taken from value, so the state's
        // value is what the text shows. Currency fields parse in Currency mode and every other
        // type in Decimal mode; component1() takes the first component of the parse result.
        val rawValue = NumberParser.parse(
            initialText,
            when (field.fieldSpecs.fieldType) {
                is FieldTypeNumber -> NumberParser.Mode.Decimal
                is FieldTypeCurrency -> NumberParser.Mode.Currency
                is FieldTypeQuantity -> NumberParser.Mode.Decimal
                else -> NumberParser.Mode.Decimal
            },
            locale
        ).component1()

        return NumberFieldUiState(text = initialText, value = rawValue)
    }


    /**
     * Builds the typed value of a field from its stored values: all selected options for
     * multi-select dropdowns, otherwise the first value.
     */
    private fun aggregateFieldValue(
        field: Field,
        values: List<FieldValue>?
    ): TypedFieldValue {
        // Null or an empty list gives the type's default, built from the field attributes.
        if (values.isNullOrEmpty()) {
            return field.fieldSpecs.fieldType.default(field.fieldSpecs.fieldAttributes)
        }

        val attrs = (field.fieldSpecs.fieldAttributes as? FieldTypeDropDown.Attr)
        // Multi-select dropdowns keep all rows: three rows with option ids "a", "b" and "c" become
        // one DropDown with ids "a", "b", "c". A row missing an id or a label is skipped only in
        // that list, so ids and labels can differ in length.
        if (attrs?.allowsMultiple == true && field.isDropDown) {
            val optionIds = values.mapNotNull { it.optionId }
            val optionLabels = values.mapNotNull { it.optionLabel }
            return TypedFieldValue.DropDown(optionIds, optionLabels)
        }

        // Any other field uses only the first row, decoded by that row's own field type.
        return values.first().fieldType.fromFieldValue(values.first())

    }

    /**
     * Loads dropdown options for all fields that are DROPDOWN type.
     */
    private suspend fun loadDropdownOptions(
        fields: List<Field>,
    ): Map<String, List<Dropdown>> {
        // Options are fetched one field at a time. A failed fetch gives an empty list, so every
        // dropdown field has an entry and no other field does.
        val optionsMap = mutableMapOf<String, List<Dropdown>>()

        fields.forEach { field ->
            if (field.isDropDown) {
                val options = when (val result = getDropdownUseCase(field.id)) {
                    is Result.Success -> result.data
                    is Result.Error -> emptyList()
                }
                optionsMap[field.id] = options
            }
        }

        return optionsMap
    }

    private fun getDefaultFieldValue(
        field: Field,
        fieldOptions: Map<String, List<Dropdown>>,
        scannedBarcode: String? = null,
    ): TypedFieldValue {

        // A scanned barcode fills barcode fields only in New mode; otherwise those fields fall
        // through to the checks below.
        if (field.isBarcodeField && scannedBarcode != null) {
            // If barcode was scanned and we're adding a new item, use the barcode value
            if (_uiState.value.mode is ItemMode.New) {
                return TypedFieldValue.Barcode(scannedBarcode)
            }
        }

        // Check if this is a dropdown field with a default option (only for new items)
        if (field.isDropDown && _uiState.value.mode is ItemMode.New) {
            val options = fieldOptions[field.id]
            val defaultOption = options?.firstOrNull { it.isDefault }
            if (defaultOption != null) {
                return TypedFieldValue.DropDown(
                    optionIds = listOf(defaultOption.id)
                )
            }
        }


        // Every other case uses the type default, built from the field attributes.
        return field.fieldSpecs.fieldType.default(field.fieldSpecs.fieldAttributes)
    }

    /**
     * Checks if the item has been modified.
     */
    suspend fun isModified(): Boolean {
        val state = _uiState.value
        // A new item has no id, so the use case receives null together with the current values and
        // fields.
        val itemId = when (val mode = state.mode) {
            is ItemMode.Edit -> mode.itemId
            is ItemMode.New -> null
        }
        return isItemModifiedUseCase(itemId, state.fieldValues, state.fields)
    }

    /**
     * Looks up barcode details for a scanned barcode.
     * Called automatically after a barcode is scanned for new items.
     */
    private fun lookupBarcodeDetails(barcode: String) {
        // The lookup runs in its own coroutine. The state moves from Loading to Success, NotFound
        // or Error, and stays there until dismissLookupStatus or dismissLookupResultSheet sets
        // Idle.
        viewModelScope.launch {
            // Set status to Loading
            updateState { it.copy(barcodeLookupState = BarcodeLookupState.Loading) }

            val result = lookupBarcodeUseCase(barcode)

            if (result is Result.Success) {
                when (val lookupResult = result.data) {
                    is BarcodeLookupResult.Success -> {
                        // Only the first product is kept, and an empty list counts as NotFound.
                        val data = lookupResult.products.firstOrNull()
                        if (data != null) {
                            // Only this branch opens the result sheet; every other outcome just
                            // sets the status.
                            AppAnalytics.signal("barcode_lookup_success")
                            // Set status to Success and show the bottom sheet
                            updateState {
                                it.copy(
                                    barcodeLookupState = BarcodeLookupState.Success(data),
                                    showLookupResultSheet = true
                                )
                            }
                        } else {
                            // Empty products list treated as NotFound
                            updateState { it.copy(barcodeLookupState = BarcodeLookupState.NotFound) }
                        }
                    }

                    is BarcodeLookupResult.NotFound -> {
                        AppAnalytics.signal("barcode_lookup_not_found")
                        // Set status to NotFound
                        updateState { it.copy(barcodeLookupState = BarcodeLookupState.NotFound) }
                    }

                    is BarcodeLookupResult.RateLimited -> {
                        // Set status to Error (rate limited)
                        updateState {
                            // Rate limiting has its own message; the error result and an exception
                            // share error_generic.
                            it.copy(barcodeLookupState = BarcodeLookupState.Error(R.string.barcode_lookup_rate_limited))
                        }
                    }

                    is BarcodeLookupResult.Error -> {
                        // Set status to Error (generic)
                        updateState {
                            it.copy(barcodeLookupState = BarcodeLookupState.Error(R.string.error_generic))
                        }
                    }
                }
            } else if (result is Result.Error) {
                // Set status to Error (exception)
                updateState {
                    it.copy(barcodeLookupState = BarcodeLookupState.Error(R.string.error_generic))
                }
            }
        }
    }

    /**
     * Dismisses the lookup status indicator bar.
     */
    fun dismissLookupStatus() {
        // Hides only the status; showLookupResultSheet is left as it is.
        updateState { it.copy(barcodeLookupState = BarcodeLookupState.Idle) }
    }

    /**
     * Dismisses the barcode lookup result bottom sheet.
     */
    fun dismissLookupResultSheet() {
        // Also resets the lookup state, so applyBarcodeLookupData has nothing to apply afterwards.
        updateState {
            it.copy(
                showLookupResultSheet = false,
                barcodeLookupState = BarcodeLookupState.Idle
            )
        }
    }

    /**
     * Applies the barcode lookup data to matching fields.
     * Maps Name -> name field, Description -> description field, and downloads image.
     */
    fun applyBarcodeLookupData() {
        val state = _uiState.value
        val successState =
            state.barcodeLookupState as? BarcodeLookupState.Success ?: return
        val data = successState.product

        // Find corresponding fields
        val nameField = state.fields.find { it.fieldSpecs.systemKey == SystemKey.Name.value }
        val descField =
            state.fields.find { it.fieldSpecs.systemKey == SystemKey.Description.value }
        val imageField = state.fields.find { it.fieldSpecs.systemKey == SystemKey.Image.value }

        // Apply text fields
        if (nameField != null && data.title.isNotEmpty()) {
            // Values go through updateFieldValue, so the field type converts them and the field's
            // error is cleared. An empty title or description leaves the field unchanged.
            updateFieldValue(nameField.id, data.title)
        }
        if (descField != null && data.description.isNotEmpty()) {
            updateFieldValue(descField.id, data.description)
        }

        // Download and add image if available; the sheet is dismissed once the download is done
        val imageUrl = data.images.firstOrNull()
        // The image is queued as a pending image, which only createItemUseCase saves. That fits
        // because lookups start only in New mode.
        if (imageUrl != null && imageField != null) {
            viewModelScope.launch {
                // The sheet closes only after the download has finished or failed, and
                // isApplyingLookupData covers that wait.
                updateState { it.copy(isApplyingLookupData = true) }
                downloadAndAddImage(imageUrl, imageField.id)
                updateState { it.copy(isApplyingLookupData = false) }
                dismissLookupResultSheet()
            }
            return
        }

        dismissLookupResultSheet()
    }

    /**
     * A failed download is only printed and nothing is queued; applyBarcodeLookupData still closes
     * the sheet.
     */
    private suspend fun downloadAndAddImage(imageUrl: String, fieldId: String) {
        val result = downloadImageFromUrlUseCase(imageUrl)
        when (result) {
            is Result.Success -> {
                val uri = result.data
                // The image becomes primary only if the field has no pending images yet
                val hasPrimary =
                    _uiState.value.pendingImages.any { it.fieldId == fieldId }
                // The image becomes primary only when the field has no pending image yet. A second
                // downloaded image for the same field is therefore added as not primary.
                val isPrimary = !hasPrimary

                val pendingImage = PendingImage(
                    uri = uri,
                    fieldId = fieldId,
                    isPrimary = isPrimary
                )

                updateState {
                    it.copy(pendingImages = it.pendingImages + pendingImage)
                }
            }

            is Result.Error -> {
                result.exception.printStackTrace()
            }
        }
    }

    fun clearError() {
        // Clears only the message and leaves validation errors and other flags as they are.
        updateState { it.copy(
            error = null
        ) }
    }

    internal fun updateState(block: (ItemUiState) -> ItemUiState) {
        // Applies block to the current value and publishes the result. The read and the write are
        // separate steps, not one atomic update.
        _uiState.value = block(_uiState.value)
    }
}
