/*
 * A thin wrapper over Material 3 Switch. A null onCheckedChange makes the switch display-only, and
 * taps do not toggle it.
 */
package com.ixvebex.collections.core.components

import androidx.compose.material3.Switch
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/** The app's on/off switch. */
@Composable
fun AppSwitch(
    checked: Boolean,
    onCheckedChange: ((Boolean) -> Unit)?,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    Switch(checked = checked, onCheckedChange = onCheckedChange, modifier = modifier, enabled = enabled)
}
