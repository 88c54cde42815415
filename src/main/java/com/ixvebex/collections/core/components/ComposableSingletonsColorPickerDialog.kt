package com.ixvebex.collections.core.components

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Each lambda is held once in this object, so every use shares one instance instead of allocating
 * anew.
 */
object ComposableSingletonsColorPickerDialogKt {
    // --- "Hex" and "#" text slots ---
    internal val hexLabel: @Composable () -> Unit = {
        Text(text = "Hex")
    }
    internal val hashLeadingIcon: @Composable () -> Unit = {
        Text(text = "#")
    }

    // Color picker starting at red, with no-op callbacks
    internal val redPreview: @Composable () -> Unit = {
        ColorPickerDialog(Color.Red, {}, {})
    }
}
