/*
 * Keeps one shared lambda instance that shows LoadingIndicator with its default arguments.
 */
package com.ixvebex.collections.core.components

import androidx.compose.runtime.Composable

// Cached composable lambdas
internal object `ComposableSingletons$LoadingIndicatorKt` {
    internal val loadingIndicatorPreview: @Composable () -> Unit = { LoadingIndicator() }
}
