/*
 * Keeps the email authentication form as one EmailAuthUiState in a StateFlow, starting in the mode
 * read from SavedStateHandle. Input handlers strip whitespace and clear that field's error, and
 * every change goes through updateState, which swaps in a new copy of the snapshot. Submitting
 * captures the current values, sets isLoading, then calls the sign-in or sign-up use case in
 * viewModelScope and maps any Result.Error onto the state's error fields. Sign-up first checks
 * locally that both passwords match.
 */
package com.ixvebex.collections.ui.auth

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.ixvebex.collections.core.auth.AuthError
import com.ixvebex.collections.core.auth.SignInUseCase
import com.ixvebex.collections.core.auth.SignUpUseCase
import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.navigation.EmailAuthNavKey

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The saved-state handle is read only once, here, to seed the initial mode.
 */
class EmailAuthViewModel(
    private val signInUseCase: SignInUseCase,
    private val signUpUseCase: SignUpUseCase,
    savedStateHandle: SavedStateHandle
) : ViewModel() {

    /** The mode the screen was opened in ([EmailAuthNavKey.isSignUpMode]), put there by the factory. */
    private val isSignUpMode = savedStateHandle.get<Boolean>(IS_SIGN_UP_MODE_KEY) ?: false

    /**
     * StateFlow backing field for the email authentication UI state.
     */
    private val _uiState = MutableStateFlow(
        EmailAuthUiState(
            isSignUpMode = isSignUpMode
        )
    )
    /**
     * Publicly exposed immutable StateFlow for UI observation.
     */
    val uiState: StateFlow<EmailAuthUiState> = _uiState.asStateFlow()

    fun onEmailChanged(email: String) {
        updateState {
            it.copy(
                email = email.filterNot { char -> char.isWhitespace() },
                emailError = null
            )
        }
    }

    /**
     * A password typed with spaces is stored without them, which also affects the later match
     * check against the confirmation.
     */
    fun onPasswordChanged(password: String) {
        updateState {
            it.copy(
                password = password.filterNot { char -> char.isWhitespace() },
                passwordError = null
            )
        }
    }

    fun onConfirmPasswordChanged(confirmPassword: String) {
        updateState {
            it.copy(
                confirmPassword = confirmPassword.filterNot { char -> char.isWhitespace() },
                confirmPasswordError = null
            )
        }
    }

    /**
     * Flips the mode and clears all four errors but keeps the typed values, so they carry over to
     * the other mode.
     */
    fun onAuthModeToggled() {
        updateState {
            it.copy(
                isSignUpMode = !it.isSignUpMode,
                emailError = null,
                passwordError = null,
                confirmPasswordError = null,
                authError = null
            )
        }
    }

    fun onPasswordVisibilityToggled() {
        updateState {
            it.copy(
                isPasswordVisible = !it.isPasswordVisible
            )
        }
    }

    fun onSignInClicked() {
        // The snapshot is taken before launching, so the request uses the values present at click
        // time.
        val state = getCurrentState()

        viewModelScope.launch {
            // confirmPasswordError is not cleared on sign-in.
            updateState { it.copy(isLoading = true, emailError = null, passwordError = null, authError = null) }

            // No local validation runs first, so even empty fields are passed to the use case.
            when (val result = signInUseCase(state.email, state.password)) {
                is Result.Success -> {
                    // Success only clears loading; the state has no signed-in flag.
                    updateState { it.copy(isLoading = false, authError = null) }
                }
                is Result.Error -> {
                    val error = result.exception
                    // InvalidEmail goes under the email field, PasswordTooWeak under the password
                    // field, and any other exception into authError; every branch resets
                    // isLoading.
                    when (error) {
                        is AuthError.InvalidEmail -> updateState { it.copy(isLoading = false, emailError = error) }
                        is AuthError.PasswordTooWeak -> updateState { it.copy(isLoading = false, passwordError = error) }
                        else -> updateState { it.copy(isLoading = false, authError = error) }
                    }
                }
            }
        }
    }

    fun onSignUpClicked() {
        val state = getCurrentState()

        // A non-null transformer is applied and the method returns without launching a request or
        // setting isLoading.
        getSignUpValidationErrors(state)?.let {
            updateState(it)
            return
        }

        viewModelScope.launch {
            updateState { it.copy(isLoading = true, emailError = null, passwordError = null, confirmPasswordError = null, authError = null) }

            when (val result = signUpUseCase(state.email, state.password)) {
                is Result.Success -> {
                    updateState { it.copy(isLoading = false, authError = null) }
                }
                is Result.Error -> {
                    // Unlike sign-in, every sign-up error lands in authError, including AuthError
                    // subtypes.
                    updateState { it.copy(isLoading = false, authError = result.exception) }
                }
            }
        }
    }

    /**
     * Validates registration inputs before dispatching a sign-up request.
     *
     * @param state Current UI state containing form values.
     * @return State transformer containing validation errors, or null
     * when the inputs are valid.
     */
    private fun getSignUpValidationErrors(state: EmailAuthUiState): ((EmailAuthUiState) -> EmailAuthUiState)? {
        // Compares the stored, whitespace-stripped strings: "abc" against "abd" yields
        // PasswordsDoNotMatch, while two empty fields match and pass.
        if (state.password != state.confirmPassword) {
            return {
                it.copy(
                    confirmPasswordError = AuthError.PasswordsDoNotMatch
                )
            }
        }

        return null
    }

    /**
     * Applies a state transformation to the internal mutable UI state.
     */
    private fun updateState(block: (EmailAuthUiState) -> EmailAuthUiState) {
        // Reads the current value, transforms it and writes back a new value, which collectors of
        // uiState then receive.
        _uiState.value = block(_uiState.value)
    }
    private fun getCurrentState(): EmailAuthUiState {
        return _uiState.value
    }

    companion object {
        /**
         * If no Boolean is stored under this key, the screen starts in sign-in mode.
         */
        const val IS_SIGN_UP_MODE_KEY = "isSignUpMode"
    }
}
