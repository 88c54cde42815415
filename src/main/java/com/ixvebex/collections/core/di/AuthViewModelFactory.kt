/*
 * Supplies AuthViewModel to a ViewModelProvider, passing it the anonymous sign-in use case read
 * from DI.
 */
package com.ixvebex.collections.core.di

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.ixvebex.collections.ui.auth.AuthViewModel

class AuthViewModelFactory(
) : ViewModelProvider.Factory {

    /**
     * Returns AuthViewModel cast to T whatever modelClass asks for.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return AuthViewModel(
            signInAnonymouslyUseCase = DI.signInAnonymouslyUseCase,
        ) as T
    }
}
