package com.ixvebex.collections.ui.export.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ixvebex.collections.R

/** Shown when the export is written: what was written, and Open, Share and Save. */
@Composable
fun ExportSuccessBottomSheet(
    onDismiss: () -> Unit,
    sheetState: SheetState,
    fileName: String,
    itemCount: Int,
    onOpenClick: () -> Unit,
    onShareClick: () -> Unit,
    onSaveClick: () -> Unit,
) {
    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = sheetState) {
        Column(Modifier.padding(bottom = 24.dp)) {
            Text(
                stringResource(R.string.export_success_title),
                modifier = Modifier.padding(horizontal = 16.dp),
                style = MaterialTheme.typography.titleLarge,
            )
            Text(
                "$fileName · ${pluralStringResource(R.plurals.summary_total_items, itemCount, itemCount)}",
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
                style = MaterialTheme.typography.bodyMedium,
            )
            Text(
                stringResource(R.string.export_success_subtitle),
                modifier = Modifier.padding(horizontal = 16.dp),
                style = MaterialTheme.typography.bodySmall,
            )
            ListItem(
                headlineContent = { Text(stringResource(R.string.open)) },
                leadingContent = { OpenFileIcon() },
                modifier = Modifier.clickable(onClick = onOpenClick),
            )
            ListItem(
                headlineContent = { Text(stringResource(R.string.action_share)) },
                leadingContent = { ShareIcon() },
                modifier = Modifier.clickable(onClick = onShareClick),
            )
            ListItem(
                headlineContent = { Text(stringResource(R.string.export_action_save)) },
                leadingContent = { DownloadIcon() },
                modifier = Modifier.clickable(onClick = onSaveClick),
            )
        }
    }
}
