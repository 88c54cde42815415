/*
 * Creates FieldEditorViewModel from a SavedStateHandle built out of the provider's CreationExtras,
 * plus field, dropdown and restriction dependencies read from DI on each create call.
 */
package com.ixvebex.collections.core.di

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewmodel.CreationExtras

import com.ixvebex.collections.ui.field.FieldEditorViewModel

class FieldEditViewModelFactory : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(
        modelClass: Class<T>,
        extras: CreationExtras
    ): T {

        // createSavedStateHandle needs the saved-state registry owner and view-model store owner
        // in the extras and throws without them, so this factory works only with providers that
        // supply them.
        val savedStateHandle = extras.createSavedStateHandle()

        return FieldEditorViewModel(
            getFieldByIdUseCase = DI.getFieldByIdUseCase,
            isFieldEqualUseCase = DI.isFieldEqualUseCase,
            getDropdownUseCase = DI.getDropdownUseCase,
            checkDropdownHasValuesUseCase = DI.checkDropdownHasValuesUseCase,
            deleteDropdownUseCase = DI.deleteDropdownUseCase,
            updateFieldUseCase = DI.updateFieldUseCase,
            createFieldUseCase = DI.createFieldUseCase,
            updateDropdownOrderUseCase = DI.updateDropdownOrderUseCase,
            restrictionManager = DI.restrictionManager,
            savedStateHandle = savedStateHandle
        ) as T
    }

}
