/*
 * Holds reusable composable lambdas for the members screen: an add icon for invites and the label
 * for a retry button.
 */
package com.ixvebex.collections.ui.members

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.ixvebex.collections.R

internal val inviteMemberIcon: @Composable () -> Unit = {
    Icon(Icons.Rounded.Add, stringResource(R.string.invite_member_send))
}

/**
 * Has a RowScope receiver so it fits a button's row-shaped content slot.
 */
internal val retryButtonContent: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.action_retry))
}
