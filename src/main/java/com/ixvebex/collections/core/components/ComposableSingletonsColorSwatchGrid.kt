package com.ixvebex.collections.core.components

import androidx.compose.runtime.Composable
import com.ixvebex.collections.core.common.ext.toHex
import com.ixvebex.collections.core.theme.FieldOptionColors

object ComposableSingletonsColorSwatchGridKt {
    /**
     * Index 2 requires FieldOptionColors to hold at least three entries, or this throws when
     * composed.
     */
    internal val presetColorPreview: @Composable () -> Unit = {
        val presetHex = (FieldOptionColors[2].toHex())
        ColorSwatchGrid(presetHex, {}, {})
    }
    internal val noSelectionPreview: @Composable () -> Unit = {
        ColorSwatchGrid(null, {}, {})
    }
    internal val customColorPreview: @Composable () -> Unit = {
        ColorSwatchGrid("#FF00FF", {}, {})
    }
}
