package com.ixvebex.collections.ui.items.components

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ixvebex.collections.R

/**
 * Chip above the items that names the field they are grouped by; its close icon clears the
 * grouping.
 */
@Composable
fun GroupByIndicator(
    fieldLabel: String,
    onDismiss: () -> Unit,
) {
    AssistChip(
        onClick = onDismiss,
        label = { Text("${stringResource(R.string.menu_group_by)}: $fieldLabel") },
        trailingIcon = {
            IconButton(onClick = onDismiss) {
                Icon(Icons.Rounded.Close, stringResource(R.string.clear), tint = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        },
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
    )
}
