/*
 * Wraps composable content so it can read a NavBackStackStore from LocalNavBackStackStore.
 */
package com.ixvebex.collections.core.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope

@Composable
fun ProvidePreviewNavBackStackStore(content: @Composable () -> Unit) {
    val backStackStoreScope = rememberCoroutineScope()
    // Keyed on the remembered scope, so one store lasts across recompositions and is rebuilt only
    // if that scope changes.
    val backStackStore = remember(backStackStoreScope) { NavBackStackStore(backStackStoreScope) }

    CompositionLocalProvider(LocalNavBackStackStore provides backStackStore) {
        content()
    }
}
