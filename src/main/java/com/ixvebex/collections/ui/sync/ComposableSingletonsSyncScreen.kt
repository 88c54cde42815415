/*
 * Holds one composable lambda, created once with the object, that calls SyncScreenContent.
 */
package com.ixvebex.collections.ui.sync

import androidx.compose.runtime.Composable

object ComposableSingletonsSyncScreen {
    internal val syncScreenContentLambda: @Composable (() -> Unit) =
        {
            SyncScreenContent()
        }
}
