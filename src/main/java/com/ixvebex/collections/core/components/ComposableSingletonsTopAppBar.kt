/*
 * Keeps the top app bar's composable lambdas as single shared instances: an empty slot, a back
 * arrow icon, a menu icon and a sample bar.
 */
package com.ixvebex.collections.core.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.Menu
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.ixvebex.collections.R

// Cached composable lambdas
internal object `ComposableSingletons$TopAppBarKt` {
    /**
     * Draws nothing when invoked.
     */
    internal val `lambda$2038891030`: @Composable () -> Unit = { }
    /**
     * The AutoMirrored arrow flips direction in right-to-left layouts, and its description comes
     * from a string resource.
     */
    internal val `lambda$-1261681664`: @Composable () -> Unit = {
        Icon(
            androidx.compose.material.icons.Icons
                .AutoMirrored.Rounded.ArrowBack,
            stringResource(R.string.unsupported_fields_go_back)
        )
    }
    /**
     * Unlike the back arrow, this icon's description is a literal empty string, not a resource.
     */
    internal val `lambda$-1375292159`: @Composable () -> Unit = {
        Icon(
            imageVector =
                androidx.compose.material.icons.Icons
                    .Rounded.Menu,
            contentDescription = ""
        )
    }
    /**
     * Sample bar with a literal title and the back button shown; its back handler does nothing.
     */
    internal val `lambda$1299519579`: @Composable () -> Unit = {
        BasicTopAppBar(
            title = "Collections",
            showBackButton = true,
            onBackClick = { }
        )
    }
}
