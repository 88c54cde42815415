package com.ixvebex.collections.ui.items

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixvebex.collections.R
import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.data.model.ItemWithFieldValues
import com.ixvebex.collections.core.data.model.field.SystemKey
import com.ixvebex.collections.core.data.model.field.types.FieldTypeQuantity
import com.ixvebex.collections.core.data.repositories.PreferencesManager
import com.ixvebex.collections.core.data.usecases.fields.GetFieldsUseCase
import com.ixvebex.collections.core.data.usecases.items.FindItemByBarcodeUseCase
import com.ixvebex.collections.core.data.usecases.items.UpdateItemActiveUseCase
import com.ixvebex.collections.core.data.usecases.items.UpdateItemQuantityUseCase
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import java.math.BigDecimal

// This file shows one part of a larger class: the item-scanning, quantity-update and
// inactive-item handling of the items view model. The members used here but declared
// in other parts are listed below.
//   fun canEditItems(): Boolean
//   private fun handleUnsupportedFieldException(throwable: Throwable): Boolean
//   fun loadCollectionItems(forceRefresh: Boolean)
//   fun searchItems(collectionId: String, searchQuery: String)
//   fun stopItemSelection()
class ItemsViewModel(
    private val collectionId: String,
    private val getFieldsUseCase: GetFieldsUseCase,
    private val findItemByBarcodeUseCase: FindItemByBarcodeUseCase,
    private val updateItemQuantityUseCase: UpdateItemQuantityUseCase,
    private val updateItemActiveUseCase: UpdateItemActiveUseCase,
    private val preferencesManager: PreferencesManager
) : ViewModel() {

    ////////////////////////////////////////////////////////////////////////////////////////////////

    private val _uiState = MutableStateFlow(ItemsState())

    private val _events = MutableSharedFlow<ItemsEvent>()

    fun markSelectedItemsInactive() {
        // The selection is copied before launching, so later selection changes do not alter which
        // items are updated.
        val selectedIds = _uiState.value.selectedItemIds.toList()
        if (selectedIds.isEmpty()) return

        viewModelScope.launch {
            // The flag is saved before the dialog is shown, so the inactive-items info appears at
            // most once even if it is never dismissed.
            val hasSeenInactiveItemsInfo = preferencesManager.hasSeenInactiveItemsInfo()
            if (!hasSeenInactiveItemsInfo) {
                preferencesManager.setHasSeenInactiveItemsInfo(true)
                _uiState.value = _uiState.value.copy(
                    showInactiveItemsInfo = true
                )
            }

            // Iterate over the list and update items one by one
            selectedIds.forEach { itemId ->
                updateItemActiveUseCase(itemId, false)
            }

            stopItemSelection()
            // Re-search with current query to refresh lists in state
            searchItems(collectionId, _uiState.value.searchQuery)
        }
    }

    fun dismissInactiveItemsInfoDialog() {
        _uiState.value = _uiState.value.copy(showInactiveItemsInfo = false)
    }

    private suspend fun checkFieldsAndPermissions() : Boolean {
        when (val result = getFieldsUseCase(collectionId)) {
            is Result.Success -> {

                val fields = result.data

                val hasBarcodeField = fields.any { it.fieldSpecs.fieldType.identifier() == "BARCODE_ATTR" }
                val hasQuantityField = fields.any { it.fieldSpecs.fieldType.identifier() == "QUANTITY_ATTR" }
                val hasMinQuantityField = fields.any {
                    val key = it.fieldSpecs.systemKey
                    // Fields without a system key never count as a minimum-quantity field.
                    key != null && SystemKey.fromString(key) is SystemKey.MinQuantity
                }

                _uiState.value = _uiState.value.copy(
                    hasBarcodeField = hasBarcodeField,
                    hasQuantityField = hasQuantityField,
                    hasMinQuantityField = hasMinQuantityField,
                    fields = fields
                )
                // A successful load always returns false; only the error path can return true, as
                // handleUnsupportedFieldException decides.
                return false
            }

            is Result.Error -> {
                return handleUnsupportedFieldException(result.exception)
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Barcode

    fun startBarcodeProcessing() {
        _uiState.value = _uiState.value.copy(isProcessingBarcode = true)
    }

    suspend fun handleBarcodeScanned(barcode: String): ScanResult {

        // Any exception from the lookup or from preparing the quantity data becomes
        // ScanResult.Error, so callers never see it thrown.
        return try {
            val result = findItemByBarcodeUseCase(collectionId, barcode)

            when (result) {
                is Result.Success -> {
                    val item = result.data
                    if (item != null) {
                        // The found item is stored even when no quantity update follows.
                        _uiState.value = _uiState.value.copy(scannedItem = item)
                        // Item found - prepare for quantity update
                        if (_uiState.value.hasQuantityField && canEditItems()) {
                            // This relies on the fields from checkFieldsAndPermissions being in
                            // state already.
                            prepareQuantityUpdateData(item)
                            ScanResult.ExistingItemWithQuantity(item)
                        } else {
                            ScanResult.ExistingItemNoQuantity(item)
                        }
                    } else {
                        // No item found - signal
                        ScanResult.NewItem(barcode)
                    }
                }
                is Result.Error -> ScanResult.Error(result.exception.message ?: "Scan failed")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ScanResult.Error(e.message ?: "Scan failed")
        }
    }

    fun updateItemQuantity(itemId: String, newQuantity: BigDecimal) {
        viewModelScope.launch {
            when (val result = updateItemQuantityUseCase(collectionId, itemId, newQuantity)) {
                is Result.Success -> {
                    // The scan state is cleared only on success; on failure it is kept, along with
                    // the quantity data.
                    completeScan() // Cleanup state
                    loadCollectionItems(forceRefresh = true)
                    _events.emit(ItemsEvent.ShowToast(R.string.quantity_updated_successfully))
                }
                is Result.Error -> {
                    _events.emit(ItemsEvent.ShowToast(R.string.quantity_update_failed))
                }
            }
        }
    }

    private fun prepareQuantityUpdateData(item: ItemWithFieldValues) {

        // 1. Get the fields
        val fields = _uiState.value.fields
        // With no fields loaded, scannedItemInfo keeps its previous value.
        if (fields.isNullOrEmpty()) {
            return
        }

        // 2. Find the quantity field value
        val quantityFieldValue = item.fieldValues.firstOrNull { fieldValue ->
            fields.any { it.id == fieldValue.fieldId && it.fieldSpecs.fieldType.identifier() == "QUANTITY_ATTR" }
        }

        // 3. Find the corresponding Field and its attributes
        val quantityField = fields.firstOrNull { it.fieldSpecs.fieldType.identifier() == "QUANTITY_ATTR" }

        // 4. Get the minimum from field attributes
        if (quantityField != null) {
            // The cast throws if the quantity field carries other attributes; handleBarcodeScanned
            // turns that into ScanResult.Error.
            val attrs = quantityField.fieldSpecs.fieldAttributes as FieldTypeQuantity.Attr
            val min = attrs.min

            // The stored value wins, then the field default, then the minimum; with no stored
            // value, no default and min 0, the start quantity is 0.
            val currentQuantity = quantityFieldValue?.valueNumber?.toBigDecimal()
                ?: attrs.defaultValue?.toBigDecimal()
            ?: min.toBigDecimal()

            // 5. Update _uiState with all required data
            val scannedItemInfo = ScannedItemInfo(
                item,
                currentQuantity,
                quantityField.id,
                attrs
            )

            _uiState.value = _uiState.value.copy(scannedItemInfo = scannedItemInfo)
        }
    }

    private fun completeScan() {
        // All three scan values are reset together so no stale item or quantity data remains.
        _uiState.value = _uiState.value.copy( isProcessingBarcode = false, scannedItem = null, scannedItemInfo= null )
    }

    fun dismissQuantityUpdate() {
        completeScan()
    }

}
