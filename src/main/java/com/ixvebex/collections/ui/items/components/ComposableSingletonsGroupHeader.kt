package com.ixvebex.collections.ui.items.components

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable

/**
 * Provides preview variants of [GroupHeader] for Compose previews.
 * 
 * @property groupHeadersPreview A composable lambda that displays a column of three [GroupHeader] 
 * items with different titles, item counts, and expansion states.
 */
object ComposableSingletonsGroupHeader {

    /**
     * Mixes expanded and collapsed states, one- to three-digit counts and a long title so they can
     * be compared side by side.
     */
    @JvmField
    val groupHeadersPreview: @Composable () -> Unit = {
        Column {
            GroupHeader("Books", 12, true, {})
            GroupHeader("No value", 3, false, {})
            GroupHeader("Comics & Graphic Novels long long ", 127, true, {})
        }
    }
}
