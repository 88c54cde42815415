/*
 * Keeps a single link icon lambda for the hyperlink input, created once and reused.
 */
package com.ixvebex.collections.ui.item.inputs

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Link
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

/**
 * contentDescription is null, so Compose gives the icon no accessibility label and treats it as
 * decorative. The tint follows the theme's onSurfaceVariant color.
 */
internal object `ComposableSingletons$HyperlinkInputFieldKt` {

    /*
     * Link icon
     */
    internal val `lambda$_1762944711`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.Link,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}
