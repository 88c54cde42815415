/*
 * Creates EmailAuthViewModel with sign-in and sign-up use cases from DI, writing the factory's
 * sign-up flag into its saved state first.
 */
package com.ixvebex.collections.core.di

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewmodel.CreationExtras

import com.ixvebex.collections.ui.auth.EmailAuthViewModel

class EmailAuthViewModelFactory(private val isSignUpMode: Boolean = false) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        val savedStateHandle = extras.createSavedStateHandle()
        // Written before construction, so the handle already holds the flag, false by default,
        // when the view model receives it.
        savedStateHandle[EmailAuthViewModel.IS_SIGN_UP_MODE_KEY] = isSignUpMode

        return EmailAuthViewModel(
            signInUseCase = DI.signInUseCase,
            signUpUseCase = DI.signUpUseCase,
            savedStateHandle = savedStateHandle
        ) as T
    }
}
