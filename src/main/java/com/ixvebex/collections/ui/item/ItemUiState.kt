package com.ixvebex.collections.ui.item

import com.ixvebex.collections.core.components.UnsupportedFieldDialogState
import com.ixvebex.collections.core.data.model.ItemMedia
import com.ixvebex.collections.core.data.model.field.Dropdown
import com.ixvebex.collections.core.data.model.field.Field
import com.ixvebex.collections.core.data.model.field.TypedFieldValue
import com.ixvebex.collections.core.data.usecases.items.PendingImage
import com.ixvebex.collections.core.restrictions.RestrictionType
import com.ixvebex.collections.ui.field.NumberFieldUiState

/**
 * UI state for the Item feature
 */
data class ItemUiState(
    val mode: ItemMode = ItemMode.New,
    val isLoading: Boolean = false,
    val isSubmitting: Boolean = false,
    val isSubmitted: Boolean = false,
    val fields: List<Field> = emptyList(),
    val fieldValues: Map<String, TypedFieldValue> = emptyMap(),
    val numberFieldStates: Map<String, NumberFieldUiState> = emptyMap(),
    val fieldOptions: Map<String, List<Dropdown>> = emptyMap(),
    val validationErrors: Map<String, ValidationError> = emptyMap(),
    val itemMedia: List<ItemMedia> = emptyList(),
    val pendingImages: List<PendingImage> = emptyList(), // Staging for new items
    val isUploadingImage: Boolean = false, // Track image upload in progress
    val error: String? = null,
    val unsupportedFieldDialogState: UnsupportedFieldDialogState = UnsupportedFieldDialogState(),
    val restrictionType: RestrictionType? = null,
    val barcodeLookupState: BarcodeLookupState = BarcodeLookupState.Idle,
    val showLookupResultSheet: Boolean = false,
    val isApplyingLookupData: Boolean = false,
)
