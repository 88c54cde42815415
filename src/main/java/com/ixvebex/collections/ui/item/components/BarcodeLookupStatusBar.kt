/*
 * Shows a bottom-style status strip for barcode lookups, driven entirely by the BarcodeLookupState
 * passed in by the caller. The visibility check, the timed effect and the row contents each test
 * the same three states, Loading, Error and NotFound, so they must be kept in step when states are
 * added. The caller owns the state and clears it through onDismiss, which this composable never
 * calls on its own for Loading. The three previews render one visible state each inside the app
 * theme.
 */
package com.ixvebex.collections.ui.item.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.ErrorOutline
import androidx.compose.material.icons.rounded.SearchOff
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.ixvebex.collections.R
import com.ixvebex.collections.core.theme.AppTheme
import com.ixvebex.collections.ui.item.BarcodeLookupState
import kotlinx.coroutines.delay

/**
 * Transient status bar for barcode lookup feedback. Slides in and out vertically.
 *
 * [BarcodeLookupState.Loading] shows a spinner. [BarcodeLookupState.Error] and
 * [BarcodeLookupState.NotFound] dismiss themselves after 1 second via a [LaunchedEffect];
 * the user can also tap Close to dismiss earlier. Any other state renders nothing.
 */
@Composable
fun BarcodeLookupStatusBar(
    state: BarcodeLookupState,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Label for the Close button, shared by the Error and NotFound rows.
    val closeText = stringResource(R.string.close)

    // Keying the effect on state restarts it whenever the state changes, which cancels a pending
    // delay. For example, if an Error is replaced by Loading 400 ms later, that earlier timer
    // never reaches onDismiss. Loading starts the effect but does nothing, so a lookup in progress
    // stays on screen until the state changes.
    LaunchedEffect(state) {
        if (state is BarcodeLookupState.Error || state is BarcodeLookupState.NotFound) {
            delay(1000)
            onDismiss()
        }
    }
    // The lambdas return the full measured height, so the bar enters from one bar-height below its
    // resting place and leaves the same way, rather than fading.
    AnimatedVisibility(
        visible = state is BarcodeLookupState.Loading
            || state is BarcodeLookupState.Error
            || state is BarcodeLookupState.NotFound,
        modifier = modifier,
        enter = slideInVertically(initialOffsetY = { it }),
        exit = slideOutVertically(targetOffsetY = { it })
    ) {
        Surface(
            modifier = Modifier.fillMaxWidth(),
            color = MaterialTheme.colorScheme.surfaceContainerHigh,
            tonalElevation = 3.dp
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Each branch lays out an icon or spinner, a message, and (for Error and NotFound)
                // a Close button in one row, spaced 12 dp apart.
                when (state) {
                    is BarcodeLookupState.Loading -> {
                        CircularProgressIndicator(
                            modifier = Modifier.size(20.dp),
                            strokeWidth = 2.dp
                        )
                        // Weight 1f makes the message take whatever width is left after the
                        // fixed-size items. This keeps the Close button pinned to the row's end in
                        // the other branches.
                        Text(
                            stringResource(R.string.barcode_lookup),
                            modifier = Modifier.weight(1f),
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }

                    is BarcodeLookupState.Error -> {
                        // The icon gets no content description because the text beside it already
                        // states the outcome for accessibility services.
                        Icon(
                            Icons.Rounded.ErrorOutline,
                            contentDescription = null,
                            tint = MaterialTheme.colorScheme.error
                        )
                        // Unlike NotFound, Error carries its own string resource id, so each
                        // failure can show a different message.
                        Text(
                            text = stringResource(state.messageRes),
                            modifier = Modifier.weight(1f),
                            style = MaterialTheme.typography.bodyMedium
                        )
                        // Dismissing here does not cancel the timed effect directly. The effect
                        // stops only if the caller changes state in response to onDismiss.
                        IconButton(onClick = onDismiss) {
                            Icon(Icons.Rounded.Close, contentDescription = closeText)
                        }
                    }

                    is BarcodeLookupState.NotFound -> {
                        Icon(
                            Icons.Rounded.SearchOff,
                            contentDescription = null,
                            tint = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                        Text(
                            stringResource(R.string.barcode_lookup_not_found),
                            modifier = Modifier.weight(1f),
                            style = MaterialTheme.typography.bodyMedium
                        )
                        IconButton(onClick = onDismiss) {
                            Icon(Icons.Rounded.Close, contentDescription = closeText)
                        }
                    }

                    else -> {}
                }
            }
        }
    }
}

/**
 * Each preview wraps the bar in AppTheme so the theme's colour scheme and typography resolve as
 * they do in the app.
 */
@Preview
@Composable
private fun BarcodeLookupStatusBarLoadingPreview() {
    AppTheme {
        BarcodeLookupStatusBar(
            state = BarcodeLookupState.Loading,
            onDismiss = {}
        )
    }
}

@Preview
@Composable
private fun BarcodeLookupStatusBarNotFoundPreview() {
    AppTheme {
        BarcodeLookupStatusBar(
            state = BarcodeLookupState.NotFound,
            onDismiss = {}
        )
    }
}

@Preview
@Composable
private fun BarcodeLookupStatusBarErrorPreview() {
    AppTheme {
        // The Error preview needs an explicit message resource, since that is the only state
        // carrying data.
        BarcodeLookupStatusBar(
            state = BarcodeLookupState.Error(R.string.barcode_lookup_error),
            onDismiss = {}
        )
    }
}
