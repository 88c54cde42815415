/*
 * Renders the signed-out entry screen from AuthViewModel's state. Sign in and sign up only push
 * the email screen onto the back stack, while the anonymous option calls the view model directly.
 * All three controls are disabled while isLoading is true, so a second request cannot start while
 * one is running. A spinner and any error text appear below the controls.
 */
package com.ixvebex.collections.ui.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.ixvebex.collections.R
import com.ixvebex.collections.core.di.DI
import com.ixvebex.collections.core.navigation.EmailAuthNavKey
import com.ixvebex.collections.core.navigation.LocalNavBackStackStore

/**
 * Welcome screen shown without a session: sign in or sign up with email, or continue without an
 * account (an anonymous session).
 */
@Composable
fun AuthScreen() {
    // The view model is built by DI's factory and scoped to the current ViewModelStoreOwner, so it
    // survives recomposition and configuration changes.
    val viewModel = viewModel<AuthViewModel>(factory = DI.provideAuthViewModelFactory())
    // collectAsState recomposes the screen each time uiState emits.
    val uiState by viewModel.uiState.collectAsState()
    val store = LocalNavBackStackStore.current

    // spacedBy with CenterVertically puts 12 dp between the children and centres the whole group
    // vertically.
    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = stringResource(R.string.welcome),
            style = MaterialTheme.typography.headlineMedium,
            modifier = Modifier.padding(bottom = 24.dp),
        )
        // Sign in and sign up use the same EmailAuthNavKey and differ only in isSignUpMode.
        Button(
            onClick = { store.navigate(EmailAuthNavKey(isSignUpMode = false)) },
            enabled = !uiState.isLoading,
            modifier = Modifier.fillMaxWidth().height(48.dp),
        ) {
            Text(stringResource(R.string.auth_sign_in_button))
        }
        OutlinedButton(
            onClick = { store.navigate(EmailAuthNavKey(isSignUpMode = true)) },
            enabled = !uiState.isLoading,
            modifier = Modifier.fillMaxWidth().height(48.dp),
        ) {
            Text(stringResource(R.string.auth_sign_up_button))
        }
        TextButton(onClick = viewModel::signInAnonymously, enabled = !uiState.isLoading) {
            Text(stringResource(R.string.auth_sign_in_anonymously))
        }
        if (uiState.isLoading) {
            CircularProgressIndicator()
        }
        // The error text is shown only while error is non-null, and getErrorMessage turns the
        // stored error into the displayed string.
        uiState.error?.let {
            Text(
                text = getErrorMessage(it),
                color = MaterialTheme.colorScheme.error,
                textAlign = TextAlign.Center,
            )
        }
    }
}
