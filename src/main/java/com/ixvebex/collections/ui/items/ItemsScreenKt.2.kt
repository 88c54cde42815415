/*
 * Builds the floating action buttons of the items screen: a primary-colored text button for adding
 * an item, and two small tertiary-colored icon buttons for a quick scan and for adding a folder.
 * Each button only forwards its click to the callback it receives, so the caller decides what
 * happens.
 */
package com.ixvebex.collections.ui.items

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AddPhotoAlternate
import androidx.compose.material.icons.rounded.CreateNewFolder
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SmallFloatingActionButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ixvebex.collections.R

@Composable
internal fun AddItemTextFab(onAddClick: () -> Unit) {
    FloatingActionButton(
        onClick = onAddClick,
        containerColor = MaterialTheme.colorScheme.primary,
        contentColor = MaterialTheme.colorScheme.onPrimary
    ) {
        // Horizontal padding gives the text label room inside the button's shape.
        Text(stringResource(R.string.new_item_title), modifier = Modifier.padding(horizontal = 8.dp))
    }
}

@Composable
private fun QuickScanFab(onQuickScanClick: () -> Unit) {
    SmallFloatingActionButton(
        onClick = onQuickScanClick,
        containerColor = MaterialTheme.colorScheme.tertiary,
        contentColor = MaterialTheme.colorScheme.onTertiary
    ) {
        // The scan_barcode string is the icon's content description, read by accessibility
        // services because this button has no text.
        Icon(Icons.Rounded.AddPhotoAlternate, stringResource(R.string.scan_barcode))
    }
}

@Composable
private fun AddFolderFab(
    onAddFolderClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val addFolderLabel = stringResource(R.string.action_add_folder)
    SmallFloatingActionButton(
        onClick = onAddFolderClick,
        modifier = modifier,
        containerColor = MaterialTheme.colorScheme.tertiary,
        contentColor = MaterialTheme.colorScheme.onTertiary
    ) {
        Icon(Icons.Rounded.CreateNewFolder, contentDescription = addFolderLabel)
    }
}
