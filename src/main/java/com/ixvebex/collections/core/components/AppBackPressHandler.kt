/*
 * Wraps the activity's BackHandler, so screens catch the back gesture through one app component.
 */
package com.ixvebex.collections.core.components

import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable

/** Runs [onBack] on the system back gesture while [enabled]. */
@Composable
fun AppBackPressHandler(enabled: Boolean = true, onBack: () -> Unit) {
    BackHandler(enabled = enabled, onBack = onBack)
}
