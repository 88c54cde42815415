package com.ixvebex.collections.ui.backup.export.components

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
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ixvebex.collections.R

/** Shown when the backup .zip is written: its name, how many collections, and Share and Save. */
@Composable
fun BackupSuccessBottomSheet(
    onDismissRequest: () -> Unit,
    sheetState: SheetState,
    fileName: String,
    collectionCount: Int,
    onShareClick: () -> Unit,
    onSaveClick: () -> Unit,
) {
    ModalBottomSheet(onDismissRequest = onDismissRequest, sheetState = sheetState) {
        Column(Modifier.padding(bottom = 24.dp)) {
            Text(
                "$fileName ($collectionCount)",
                modifier = Modifier.padding(horizontal = 16.dp),
                style = MaterialTheme.typography.titleMedium,
            )
            Text(
                stringResource(R.string.export_backup_success_subtitle),
                modifier = Modifier.padding(horizontal = 16.dp),
                style = MaterialTheme.typography.bodySmall,
            )
            ListItem(
                headlineContent = { Text(stringResource(R.string.action_share)) },
                leadingContent = shareActionIcon,
                modifier = Modifier.clickable(onClick = onShareClick),
            )
            ListItem(
                headlineContent = { Text(stringResource(R.string.export_action_save)) },
                leadingContent = saveActionIcon,
                modifier = Modifier.clickable(onClick = onSaveClick),
            )
        }
    }
}
