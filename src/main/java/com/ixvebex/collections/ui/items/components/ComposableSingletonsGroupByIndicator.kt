package com.ixvebex.collections.ui.items.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.ixvebex.collections.R

/**
 * Composable helpers for [GroupByIndicator] and its previews.
 * 
 * @property clearIcon Displays a close icon (rounded X) tinted with the color scheme's
 * onSurfaceVariant color, with the "clear" string as content description.
 * @property categoryPreview Provides a GroupByIndicator component for the "Category" group
 * with an empty clear handler.
 */
object ComposableSingletonsGroupByIndicator {

    /**
     * The description comes from a string resource so it follows the device language, unlike the
     * fixed "Category" label in categoryPreview.
     */
    @JvmField
    val clearIcon: @Composable () -> Unit = {
        Icon(
            imageVector        = Icons.Rounded.Close,
            contentDescription = stringResource(R.string.clear),
            tint               = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }

    /**
     * With the empty handler, tapping clear does nothing in the preview.
     */
    @JvmField
    val categoryPreview: @Composable () -> Unit = {
        GroupByIndicator(
            "Category",
            { }
        )
    }
}
