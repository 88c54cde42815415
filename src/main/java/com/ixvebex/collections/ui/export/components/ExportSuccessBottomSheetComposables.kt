/*
 * Defines three action icons for open, share and save that differ only in vector and label; each
 * is fixed at 24dp and tinted onSurface so they look alike. Their labels come from string
 * resources, so they follow the device locale.
 */
package com.ixvebex.collections.ui.export.components

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.FileOpen
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.ixvebex.collections.R

@Composable
fun OpenFileIcon() {
    Icon(
        imageVector = Icons.Filled.FileOpen,
        contentDescription = stringResource(R.string.open),
        modifier = Modifier.size(24.dp),
        tint = MaterialTheme.colorScheme.onSurface
    )
}

@Composable
fun ShareIcon() {
    Icon(
        imageVector = Icons.Filled.Share,
        contentDescription = stringResource(R.string.action_share),
        modifier = Modifier.size(24.dp),
        tint = MaterialTheme.colorScheme.onSurface
    )
}

@Composable
fun DownloadIcon() {
    // The label reuses the export save string, so screen readers announce this download icon as
    // the save action.
    Icon(
        imageVector = Icons.Filled.Download,
        contentDescription = stringResource(R.string.export_action_save),
        modifier = Modifier.size(24.dp),
        tint = MaterialTheme.colorScheme.onSurface
    )
}
