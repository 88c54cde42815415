/*
 * Holds fixed composable content for the debug screen as values of one object, so each lambda is
 * built once and shared instead of being recreated on recomposition. Three RowScope lambdas supply
 * button labels, one LazyItemScope lambda supplies a list heading, and the plain lambdas supply an
 * empty slot, a short label and a centered spinner with a message. None of them reads parameters
 * or state, which is what lets them be kept as constants.
 */
package com.ixvebex.collections.debug.presentation.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Receiver scopes only match the slot types these lambdas fill, so their receivers go unused.
 */
@Suppress("UnusedReceiverParameter")
object `ComposableSingletons$DebugScreenKt` {
    internal val `lambda$-322083993`: @Composable RowScope.() -> Unit = @Composable {
        Text("Resync")
    }

    internal val `lambda$845890307`: @Composable RowScope.() -> Unit = @Composable {
        Text("Print Schema Only")
    }

    internal val `lambda$-700422971`: @Composable RowScope.() -> Unit = @Composable {
        Text("Print All Migrations")
    }

    /**
     * Top padding separates the heading from the items above it, and style and color come from the
     * active theme.
     */
    internal val `lambda$1074376888`: @Composable LazyItemScope.() -> Unit = @Composable {
        Text(
            modifier = Modifier.padding(top = 16.dp),
            text = "Database Tables",
            style = MaterialTheme.typography.titleMedium,
            color = MaterialTheme.colorScheme.onSurface
        )
    }

    /**
     * Draws nothing, for slots that need a composable but should stay blank.
     */
    internal val `lambda$-1860744208`: @Composable (() -> Unit) = @Composable {
        // Empty composable
    }

    internal val `lambda$1768936812`: @Composable (() -> Unit) = @Composable {
        Text("Resyncing")
    }

    internal val `lambda$-544868405`: @Composable (() -> Unit) = @Composable {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // No progress value is passed, so the spinner animates without showing how far the
            // resync has got.
            CircularProgressIndicator()
            Text(
                text = "Resyncing...",
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }
}
