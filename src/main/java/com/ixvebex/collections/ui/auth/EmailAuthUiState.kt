/*
 * Immutable snapshot of the email sign-in/sign-up form: entered text, visibility and mode flags, a
 * loading flag, and per-field and general errors.
 */
package com.ixvebex.collections.ui.auth

data class EmailAuthUiState(
    val email: String = "",
    val password: String = "",
    val confirmPassword: String = "",
    val isPasswordVisible: Boolean = false,
    val isSignUpMode: Boolean = false,

    val isLoading: Boolean = false,

    val emailError: Throwable? = null,
    val passwordError: Throwable? = null,
    val confirmPasswordError: Throwable? = null,
    val authError: Throwable? = null
)
