/*
 * Creates ItemViewModel, giving it a SavedStateHandle from the provider's extras together with
 * field, item, media, dropdown, barcode and restriction dependencies read from DI.
 */
package com.ixvebex.collections.core.di

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewmodel.CreationExtras

import com.ixvebex.collections.ui.item.ItemViewModel

class ItemViewModelFactory : ViewModelProvider.Factory {

    /**
     * Whatever modelClass requests, the result is an ItemViewModel cast unchecked to T, so callers
     * must ask for that class.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(
        modelClass: Class<T>,
        extras: CreationExtras
    ): T {

        val savedStateHandle = extras.createSavedStateHandle()

        // A new ItemViewModel is built on every call, and the DI values are read at that moment
        // rather than when the factory is made.
        return ItemViewModel(
            savedStateHandle = savedStateHandle,
            getFieldsUseCase = DI.getFieldsUseCase,
            isItemModifiedUseCase = DI.isItemModifiedUseCase,
            createItemUseCase = DI.createItemUseCase,
            getItemByIdUseCase = DI.getItemByIdUseCase,
            updateItemUseCase = DI.updateItemUseCase,
            deleteImageAndMediaUseCase = DI.deleteImageAndMediaUseCase,
            saveImageForExistingItemUseCase = DI.saveImageForExistingItemUseCase,
            getItemMediaUseCase = DI.getItemMediaUseCase,
            getDropdownUseCase = DI.getDropdownUseCase,
            mediaStorageRepository = DI.mediaStorageRepository,
            getBarcodeFormatsUseCase = DI.getBarcodeFormatsUseCase,
            restrictionManager = DI.restrictionManager,
            lookupBarcodeUseCase = DI.lookupBarcodeUseCase,
            downloadImageFromUrlUseCase = DI.downloadImageFromUrlUseCase
        ) as T
    }
}
