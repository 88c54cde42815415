package com.ixvebex.collections.ui.auth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixvebex.collections.core.auth.SignInAnonymouslyUseCase
import com.ixvebex.collections.core.common.Result
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

data class AuthUiState(
    val isLoading: Boolean = false,
    val error: Throwable? = null,
)

/**
 * Welcome screen state. A successful sign-in changes the auth state, and NavigationViewModel routes
 * from there; this view model only tracks the request.
 */
class AuthViewModel(
    private val signInAnonymouslyUseCase: SignInAnonymouslyUseCase,
) : ViewModel() {

    private val _uiState = MutableStateFlow(AuthUiState())
    val uiState: StateFlow<AuthUiState> = _uiState.asStateFlow()

    fun signInAnonymously() {
        _uiState.value = AuthUiState(isLoading = true)
        viewModelScope.launch {
            _uiState.value = when (val result = signInAnonymouslyUseCase()) {
                is Result.Success -> AuthUiState()
                is Result.Error -> AuthUiState(error = result.exception)
            }
        }
    }
}
