/*
 * Holds shared composable lambdas for the date picker field: a rounded Close icon with a localized
 * clear description, and a preview of AppDatePickerField.
 */
package com.ixvebex.collections.core.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.ixvebex.collections.R

/**
 * The preview reads the current time on each run and passes it as an epoch-millisecond string,
 * with an empty change callback and a fixed label.
 */
object ComposableSingletonsAppDatePickerFieldKt {
    // --- Icon slot: clear button ---
    internal val clearIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Rounded.Close, contentDescription = stringResource(R.string.clear))
    }

    // Date field showing the current time, with a no-op change handler
    internal val currentTimePreview: @Composable () -> Unit = {
        AppDatePickerField(
            (System.currentTimeMillis()).toString(),
            {},
            "Date Created*",
        )
    }
}
