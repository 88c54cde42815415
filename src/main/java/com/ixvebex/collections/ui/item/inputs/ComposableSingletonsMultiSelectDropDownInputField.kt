/*
 * Holds three fixed composables for the multi-select dropdown input: a "Manage" label, a "Clear
 * all" label and a 16 dp clear icon. Both labels use the labelLarge text style and are RowScope
 * lambdas, so they must be called from a row-scoped slot such as a button's content. The icon uses
 * Icons.Default.Close, which is the filled variant, and carries the R.string.clear description.
 */
package com.ixvebex.collections.ui.item.inputs

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.ixvebex.collections.R

/**
 * Each lambda is built once, when this object loads. Resource strings are resolved only when a
 * lambda runs, so the text comes from the current Context's resources at that moment.
 */
internal object `ComposableSingletons$MultiSelectDropDownInputFieldKt` {

    /*
     * "Manage" text button label
     */
    internal val `lambda$434339916`: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.action_manage),
            style = MaterialTheme.typography.labelLarge
        )
    }

    /*
     * "Clear all" text button label
     */
    internal val `lambda$_1791683672`: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.clear_all),
            style = MaterialTheme.typography.labelLarge
        )
    }

    /*
     * Small clear icon
     */
    internal val `lambda$_191607710`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = stringResource(R.string.clear),
            modifier = Modifier.size(16.dp)
        )
    }
}
