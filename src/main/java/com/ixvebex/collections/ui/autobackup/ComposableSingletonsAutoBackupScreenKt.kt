/*
 * Holds fixed composable lambdas for the auto-backup screen: two render AutoBackupContent with
 * sample states and one draws the upgrade label.
 */
package com.ixvebex.collections.ui.autobackup

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.ixvebex.collections.R

internal object ComposableSingletonsAutoBackupScreenKt {
    /**
     * Pro state, using the current time as the last backup. The upgrade callback does nothing.
     */
    internal val proPreview: @Composable (() -> Unit) = @Composable {
        AutoBackupContent(
            isPro = true,
            lastBackupTimestamp = System.currentTimeMillis(),
            onUpgradeClick = {},
        )
    }

    /**
     * Non-pro state with no backup time recorded.
     */
    internal val nonProNoBackupPreview: @Composable (() -> Unit) = @Composable {
        AutoBackupContent(
            isPro = false,
            lastBackupTimestamp = null,
            onUpgradeClick = {},
        )
    }

    /**
     * Takes a RowScope receiver, so it fits only where row content is expected, and shows the
     * upgrade string in the primary colour.
     */
    internal val upgradeButtonText: @Composable (RowScope.() -> Unit) = @Composable {
        Text(
            text = stringResource(id = R.string.upgrade),
            style = MaterialTheme.typography.titleMedium,
            color = MaterialTheme.colorScheme.primary,
        )
    }
}
