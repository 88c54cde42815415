/*
 * Holds two fixed composable lambdas in a singleton object, so the same lambda instance is reused
 * wherever it is passed: a retry button label and a check-mark save icon.
 */
package com.ixvebex.collections.ui.members.edit

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.ixvebex.collections.R

object ComposableSingletonsEditMemberScreenKt {
    /**
     * The RowScope receiver lets this lambda fill a slot that takes row-scoped content, such as a
     * Material button's content. The label is resolved at composition, so it follows the current
     * locale.
     */
    internal val retryButtonText: @Composable (RowScope.() -> Unit) =
        {
            Text(
                text = stringResource(R.string.action_retry),
            )
        }

    /**
     * The save string is the icon's content description, so screen readers announce the action.
     */
    internal val saveIcon: @Composable () -> Unit =
        {
            Icon(
                imageVector = Icons.Rounded.Check,
                contentDescription = stringResource(R.string.action_save),
            )
        }
}
