/*
 * Shows a centered loading spinner with a wait message and sends the user home when the sync view
 * model asks for it. SyncScreen gets its view model through a factory that asks DI for the
 * instance, collects the model's event stream in a coroutine and draws SyncScreenContent. That
 * content takes no parameters and reads no model state, so it looks the same until navigation
 * happens; the preview draws it inside the app theme.
 */
package com.ixvebex.collections.ui.sync

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.lifecycle.viewmodel.initializer
import com.ixvebex.collections.R
import com.ixvebex.collections.core.di.DI
import com.ixvebex.collections.core.navigation.HomeNavKey
import com.ixvebex.collections.core.navigation.LocalNavBackStackStore
import com.ixvebex.collections.core.theme.AppTheme

@Composable
fun SyncScreen() {
    val navController = LocalNavBackStackStore.current
    val viewModel: SyncViewModel =
        viewModel(
            factory =
                viewModelFactory {
                    // The factory runs only when no SyncViewModel exists yet for this owner, so DI
                    // is asked once per owner, not on each recomposition.
                    initializer { DI.provideSyncViewModel() }
                },
        )
    // Keying on Unit starts collection once when the screen enters composition and cancels it when
    // the screen leaves; recomposition does not restart it.
    LaunchedEffect(Unit) {
        viewModel.uiEvent.collect { event ->
            when (event) {
                SyncUiEvent.NavigateToHome -> {
                    navController.setRoot(HomeNavKey)
                }
            }
        }
    }

    SyncScreenContent()
}

@Composable
@Suppress("ModifierMissing")
internal fun SyncScreenContent() {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            CircularProgressIndicator(
                modifier = Modifier.size(48.dp),
                color = MaterialTheme.colorScheme.primary,
            )
            Text(
                text = stringResource(R.string.sync_please_wait),
                style = MaterialTheme.typography.titleMedium,
                color = MaterialTheme.colorScheme.onSurface,
                textAlign = TextAlign.Center,
            )
        }
    }
}

@Preview(showBackground = true, showSystemUi = true)
@Composable
private fun SyncScreenPreview() {
    AppTheme {
        SyncScreenContent()
    }
}
