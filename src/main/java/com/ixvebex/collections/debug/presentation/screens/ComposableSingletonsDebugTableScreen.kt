/*
 * Keeps the debug table screen's Close label as one shared RowScope lambda, built once and reused
 * by any row-based slot.
 */
package com.ixvebex.collections.debug.presentation.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Suppress("UnusedReceiverParameter")
object `ComposableSingletons$DebugTableScreenKt` {
    internal val `lambda$-1489503341`: @Composable RowScope.() -> Unit = @Composable {
        Text("Close")
    }
}
