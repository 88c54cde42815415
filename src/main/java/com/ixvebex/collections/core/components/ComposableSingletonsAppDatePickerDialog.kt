/*
 * Supplies shared RowScope composable lambdas that render the platform's localized OK and Cancel
 * strings as Text for dialog button slots.
 */
package com.ixvebex.collections.core.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

// --- Row slot for "OK" / "Cancel" buttons ---
object ComposableSingletonsAppDatePickerDialogKt {
    /**
     * Kept as object fields, so every use shares one lambda instance rather than building a new
     * one.
     */
    internal val okText: @Composable RowScope.() -> Unit = {
        Text(stringResource(android.R.string.ok))
    }
    internal val cancelText: @Composable RowScope.() -> Unit = {
        Text(stringResource(android.R.string.cancel))
    }
}
