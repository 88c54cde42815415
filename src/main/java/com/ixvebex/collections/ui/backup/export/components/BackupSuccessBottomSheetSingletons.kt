/*
 * Defines two composable lambdas that draw 24 dp Material icons for share and save actions, tinted
 * with the theme's onSurface colour. As top-level values, each lambda is created once and can be
 * passed into any slot that takes a composable icon.
 */
package com.ixvebex.collections.ui.backup.export.components

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.ixvebex.collections.R

/**
 * The content description is read from string resources during composition.
 */
internal val shareActionIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Share,
        contentDescription = stringResource(R.string.action_share),
        modifier = Modifier.size(24.dp),
        tint = MaterialTheme.colorScheme.onSurface,
    )
}

/**
 * Uses the download glyph, labelled with the export save string.
 */
internal val saveActionIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Download,
        contentDescription = stringResource(R.string.export_action_save),
        modifier = Modifier.size(24.dp),
        tint = MaterialTheme.colorScheme.onSurface,
    )
}
