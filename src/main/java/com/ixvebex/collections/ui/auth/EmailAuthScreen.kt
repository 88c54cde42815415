/*
 * Renders an email and password form that works in either sign-in or sign-up mode, with all state
 * coming from EmailAuthViewModel. EmailAuthScreen gets the view model, collects its uiState and
 * builds a shared back action. It then hands state and callbacks to the stateless
 * EmailAuthScreenContent. Each user edit or tap goes to the view model, which emits a new uiState
 * that recomposes the form. getErrorMessage turns field errors and the general auth error into
 * localized text, falling back to a generic message for any Throwable it does not match.
 */
package com.ixvebex.collections.ui.auth

import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.rounded.Visibility
import androidx.compose.material.icons.rounded.VisibilityOff
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.ixvebex.collections.R
import com.ixvebex.collections.core.auth.AuthError
import com.ixvebex.collections.core.components.AppBackPressHandler
import com.ixvebex.collections.core.components.AppOutlinedTextField
import com.ixvebex.collections.core.components.BasicTopAppBar
import com.ixvebex.collections.core.components.LoadingIndicator
import com.ixvebex.collections.core.di.DI
import com.ixvebex.collections.core.navigation.LocalNavBackStackStore

/**
 * Email & Password authentication screen.
 * Provides sign in and sign up functionality.
 *
 * @param modifier Modifier for the root composable.
 * @param isSignUpMode The mode the screen opens in.
 */
@Composable
fun EmailAuthScreen(
    modifier: Modifier = Modifier,
    isSignUpMode: Boolean = false,
) {
    // viewModel() returns the existing instance for the current ViewModelStoreOwner when there is
    // one, so isSignUpMode only sets the opening mode when the view model is first created; after
    // that the mode lives in uiState and changes through onAuthModeToggled.
    val viewModel =
        viewModel<EmailAuthViewModel>(factory = DI.provideEmailAuthViewModelFactory(isSignUpMode))
    // Every new uiState emitted by the view model triggers recomposition, so everything below
    // reads a consistent snapshot of the form.
    val uiState by viewModel.uiState.collectAsState()

    // The back stack store comes from the composition, so this screen does not hold a navigation
    // reference itself.
    val backStackStore = LocalNavBackStackStore.current
    // In sign up mode, back returns to sign in instead of leaving the screen
    val onBackClick: () -> Unit =
        remember(uiState, viewModel, backStackStore) {
            {
                // The lambda reads the uiState captured when it was remembered; because uiState is
                // a remember key, the lambda is rebuilt on every state change and always sees the
                // current mode rather than the one from the first composition.
                if (uiState.isSignUpMode) {
                    // Switching the mode here keeps the user on this screen, so two back presses
                    // from sign-up mode are needed to leave it.
                    viewModel.onAuthModeToggled()
                } else {
                    backStackStore.navigateBack()
                }
            }
        }

    // The same onBackClick is passed to the top bar below, so the system back gesture and the
    // toolbar arrow follow the same rule.
    AppBackPressHandler(enabled = true, onBack = onBackClick)

    // The content receives method references to the view model, so it holds no state of its own
    // beyond focus and scrolling.
    EmailAuthScreenContent(
        modifier = modifier,
        uiState = uiState,
        onBackClick = onBackClick,
        onEmailChanged = viewModel::onEmailChanged,
        onPasswordChanged = viewModel::onPasswordChanged,
        onConfirmPasswordChanged = viewModel::onConfirmPasswordChanged,
        onPasswordVisibilityToggled = viewModel::onPasswordVisibilityToggled,
        onAuthModeToggled = viewModel::onAuthModeToggled,
        onSignInClicked = viewModel::onSignInClicked,
        onSignUpClicked = viewModel::onSignUpClicked,
    )
}

/**
 * Content component for the email authentication screen.
 */
@Composable
fun EmailAuthScreenContent(
    modifier: Modifier = Modifier,
    uiState: EmailAuthUiState,
    onBackClick: () -> Unit,
    onEmailChanged: (String) -> Unit,
    onPasswordChanged: (String) -> Unit,
    onConfirmPasswordChanged: (String) -> Unit,
    onPasswordVisibilityToggled: () -> Unit,
    onAuthModeToggled: () -> Unit,
    onSignInClicked: () -> Unit,
    onSignUpClicked: () -> Unit,
) {
    // The keyboard actions use this to move focus to the next field with Next, or to clear focus
    // before submitting with Done.
    val focusManager = LocalFocusManager.current
    // The scroll state is remembered so the scroll position survives recompositions caused by
    // typing or by error text appearing.
    val scrollState = rememberScrollState()

    // The outer column keeps the top bar fixed, and only the inner column scrolls.
    Column(
        modifier = modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Top app bar
        BasicTopAppBar(
            title =
                stringResource(
                    if (uiState.isSignUpMode) {
                        // In sign-up mode the title uses the welcome text, while in sign-in mode
                        // it reuses the sign-in button string.
                        R.string.auth_sign_up_welcome
                    } else {
                        R.string.auth_sign_in_button
                    },
                ),
            showBackButton = true,
            onBackClick = onBackClick,
        )

        // Main content
        Column(
            modifier =
                Modifier
                    .fillMaxSize()
                    .verticalScroll(scrollState)
                    .padding(horizontal = 24.dp)
                    .padding(top = 24.dp, bottom = 24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Email field
            AppOutlinedTextField(
                value = uiState.email,
                onValueChange = onEmailChanged,
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .padding(bottom = 16.dp),
                enabled = !uiState.isLoading,
                label = { Text(text = stringResource(R.string.auth_email_label)) },
                supportingText = uiState.emailError?.let { { Text(text = getErrorMessage(it)) } },
                isError = uiState.emailError != null,
                keyboardOptions =
                    KeyboardOptions(
                        keyboardType = KeyboardType.Email,
                        imeAction = ImeAction.Next,
                    ),
                keyboardActions =
                    KeyboardActions(
                        onNext = {
                            focusManager.moveFocus(FocusDirection.Down)
                        },
                    ),
                singleLine = true,
                colors = OutlinedTextFieldDefaults.colors(),
            )

            // Password field
            AppOutlinedTextField(
                value = uiState.password,
                onValueChange = onPasswordChanged,
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .padding(bottom = if (uiState.isSignUpMode) 16.dp else 24.dp),
                enabled = !uiState.isLoading,
                label = { Text(text = stringResource(R.string.auth_password_label)) },
                supportingText = uiState.passwordError?.let { { Text(text = getErrorMessage(it)) } },
                isError = uiState.passwordError != null,
                visualTransformation =
                    if (uiState.isPasswordVisible) {
                        // With no transformation the password shows as typed; the same
                        // isPasswordVisible flag also drives the confirm field, so one toggle
                        // reveals both.
                        androidx.compose.ui.text.input.VisualTransformation.None
                    } else {
                        // This masks each character, and it is created anew on every recomposition
                        // where the password is hidden.
                        PasswordVisualTransformation()
                    },
                keyboardOptions =
                    KeyboardOptions(
                        keyboardType = KeyboardType.Password,
                        imeAction = if (uiState.isSignUpMode) ImeAction.Next else ImeAction.Done,
                    ),
                keyboardActions =
                    KeyboardActions(
                        onDone = {
                            focusManager.clearFocus()
                            if (uiState.isSignUpMode) {
                                // This follows the same mode choice as the main button, but unlike
                                // the button it does not check isButtonEnabled, so the handler can
                                // run while fields are blank. In sign-up mode the IME action is
                                // Next, so the key normally moves focus to the confirm field
                                // instead.
                                onSignUpClicked()
                            } else {
                                // In sign-in mode the password is the last field, so Done submits
                                // straight away.
                                onSignInClicked()
                            }
                        },
                        onNext = {
                            focusManager.moveFocus(FocusDirection.Down)
                        },
                    ),
                trailingIcon = {
                    // Toggles password visibility
                    IconButton(
                        onClick = onPasswordVisibilityToggled,
                    ) {
                        // The icon shows the action a tap will take: VisibilityOff while the text
                        // is visible, and Visibility while it is masked.
                        Icon(
                            imageVector =
                                if (uiState.isPasswordVisible) {
                                    androidx.compose.material.icons.Icons.Rounded.VisibilityOff
                                } else {
                                    androidx.compose.material.icons.Icons.Rounded.Visibility
                                },
                            contentDescription =
                                if (uiState.isPasswordVisible) {
                                    // The content description changes with the state so screen
                                    // readers announce what the button will do.
                                    stringResource(R.string.cd_hide_password)
                                } else {
                                    stringResource(R.string.cd_show_password)
                                },
                        )
                    }
                },
                singleLine = true,
                colors = OutlinedTextFieldDefaults.colors(),
            )

            // Confirm password field (sign up only)
            if (uiState.isSignUpMode) {
                // This field is composed only in sign-up mode. When the user toggles back to
                // sign-in, it leaves the layout, and the password field's bottom padding grows
                // from 16dp to 24dp to keep the spacing before the error card or button.
                AppOutlinedTextField(
                    value = uiState.confirmPassword,
                    onValueChange = onConfirmPasswordChanged,
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .padding(bottom = 24.dp),
                    enabled = !uiState.isLoading,
                    label = { Text(text = stringResource(R.string.auth_confirm_password_label)) },
                    placeholder = { Text(text = stringResource(R.string.auth_confirm_password_placeholder)) },
                    supportingText = uiState.confirmPasswordError?.let { { Text(text = getErrorMessage(it)) } },
                    isError = uiState.confirmPasswordError != null,
                    visualTransformation =
                        if (uiState.isPasswordVisible) {
                            // This matches the password field, so both fields are always either
                            // masked or shown together.
                            androidx.compose.ui.text.input.VisualTransformation.None
                        } else {
                            PasswordVisualTransformation()
                        },
                    keyboardOptions =
                        KeyboardOptions(
                            keyboardType = KeyboardType.Password,
                            imeAction = ImeAction.Done,
                        ),
                    keyboardActions =
                        KeyboardActions(
                            onDone = {
                                focusManager.clearFocus()
                                onSignUpClicked()
                            },
                        ),
                    singleLine = true,
                    colors = OutlinedTextFieldDefaults.colors(),
                )
            }

            // Error message
            if (uiState.authError != null) {
                // The card shows an error that is not tied to one field, such as a failed request.
                // Field errors appear instead as supportingText under their own inputs.
                Card(
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .padding(bottom = 16.dp),
                    colors =
                        CardDefaults.cardColors(
                            containerColor =
                                androidx.compose.material3.MaterialTheme
                                    .colorScheme.errorContainer,
                        ),
                ) {
                    // The auth error goes through the same getErrorMessage mapping as the field
                    // errors, so any Throwable that is not a known AuthError shows the generic
                    // message.
                    Text(
                        text = getErrorMessage(uiState.authError),
                        modifier = Modifier.padding(16.dp),
                        color =
                            androidx.compose.material3.MaterialTheme
                                .colorScheme.onErrorContainer,
                        style =
                            androidx.compose.material3.MaterialTheme
                                .typography.bodyMedium,
                    )
                }
            }

            // Action button (Sign In or Sign Up)
            val isButtonEnabled =
                !uiState.isLoading &&
                    uiState.email.isNotBlank() &&
                    uiState.password.isNotBlank() &&
                    (!uiState.isSignUpMode || uiState.confirmPassword.isNotBlank())

            Button(
                onClick =
                    remember(uiState, onSignUpClicked, onSignInClicked) {
                        {
                            // As with onBackClick, uiState is a remember key, so the click lambda
                            // always submits for the mode currently shown.
                            if (uiState.isSignUpMode) {
                                onSignUpClicked()
                            } else {
                                onSignInClicked()
                            }
                        }
                    },
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .height(48.dp),
                enabled = isButtonEnabled,
            ) {
                // While loading, the indicator replaces the label, and the button is also disabled
                // by isButtonEnabled, so a second tap cannot start another request.
                if (uiState.isLoading) {
                    LoadingIndicator(size = 20.dp)
                } else {
                    Text(
                        text =
                            stringResource(
                                if (uiState.isSignUpMode) {
                                    R.string.auth_sign_up_button
                                } else {
                                    R.string.auth_sign_in_button
                                },
                            ),
                        style =
                            androidx.compose.material3.MaterialTheme
                                .typography.labelLarge,
                    )
                }
            }

            // Toggle between sign in and sign up
            TextButton(
                onClick = onAuthModeToggled,
                modifier =
                    Modifier
                        .padding(top = 8.dp),
                enabled = !uiState.isLoading,
            ) {
                // The toggle is disabled while loading, so the mode cannot change while a request
                // started in the other mode is still running.
                Text(
                    text =
                        stringResource(
                            if (uiState.isSignUpMode) {
                                // The label names the mode the tap switches to, not the current
                                // one.
                                R.string.auth_switch_to_sign_in
                            } else {
                                R.string.auth_switch_to_sign_up
                            },
                        ),
                    style =
                        androidx.compose.material3.MaterialTheme
                            .typography.bodyLarge,
                )
            }
        }
    }
}

/**
 * Maps AuthError to localized string resource message.
 */
@Composable
internal fun getErrorMessage(error: Throwable): String =
    when (error) {
        is AuthError.InvalidEmail -> stringResource(R.string.auth_error_invalid_email)
        is AuthError.InvalidPassword -> stringResource(R.string.auth_error_invalid_password)
        is AuthError.PasswordsDoNotMatch -> stringResource(R.string.auth_error_passwords_dont_match)
        is AuthError.AuthenticationFailed -> stringResource(R.string.auth_error_authentication_failed)
        is AuthError.NetworkError -> stringResource(R.string.error_network)
        is AuthError.EmailAlreadyRegistered -> stringResource(R.string.auth_error_email_already_registered)
        is AuthError.PasswordTooWeak -> stringResource(R.string.auth_error_password_too_weak)
        is AuthError.SignUpFailed -> stringResource(R.string.auth_error_sign_up_failed)
        is AuthError.GoogleSignInFailed -> stringResource(R.string.auth_error_google_failed)
        is AuthError.GooglePlayServicesMissing -> stringResource(R.string.auth_error_google_play_services_missing)
        else -> stringResource(R.string.error_generic)
    }
