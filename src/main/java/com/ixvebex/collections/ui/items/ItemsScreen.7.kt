package com.ixvebex.collections.ui.items

import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.Sort
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material.icons.filled.ViewColumn
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixvebex.collections.core.components.AppDropdownMenu
import com.ixvebex.collections.core.components.BasicTopAppBar

/**
 * Menu visibility is owned by the caller. This bar only reports changes through
 * onOverflowMenuChange, so showOverflowMenu must be fed back for the menu to open or close.
 */
@Composable
private fun ItemsNormalTopBar(
    title: String,
    onBackClick: () -> Unit,
    onSearchClick: () -> Unit,
    onSortClick: () -> Unit,
    showOverflowMenu: Boolean,
    onOverflowMenuChange: (Boolean) -> Unit,
    canManageFields: Boolean,
    canCreateItems: Boolean,
    hasMinQuantityField: Boolean,
    onFieldsClick: () -> Unit,
    onDisplayClick: () -> Unit,
    onGroupClick: () -> Unit,
    onLowStockClick: () -> Unit,
    onImportClick: () -> Unit = {},
    onExportClick: () -> Unit = {},
    scrollBehavior: TopAppBarScrollBehavior?,
) {
    BasicTopAppBar(
        title = title,
        showBackButton = true,
        onBackClick = onBackClick,
        scrollBehavior = scrollBehavior,
        actions = {
            IconButton(onSearchClick) { Icon(Icons.Default.Search, "Search") }
            IconButton(onSortClick) { Icon(Icons.Default.Sort, "Sort View") }
            IconButton({ onOverflowMenuChange(!showOverflowMenu) }) { Icon(Icons.Default.MoreVert, "More") }

            AppDropdownMenu(
                expanded = showOverflowMenu,
                onDismissRequest = { onOverflowMenuChange(false) },
                modifier = Modifier.width(200.dp)
            ) {
                if (canManageFields) {
                    // Every item closes the menu before running its action, so the menu is already
                    // dismissed when the action opens a dialog or navigates.
                    DropdownMenuItem(
                        text = { Text("Manage Fields") },
                        leadingIcon = { Icon(Icons.Default.Tune, null) },
                        onClick = { onOverflowMenuChange(false); onFieldsClick() }
                    )
                }
                // Display, Export and Group Items are shown regardless of the permission flags.
                DropdownMenuItem(
                    text = { Text("Display") },
                    leadingIcon = { Icon(Icons.Default.ViewColumn, null) },
                    onClick = { onOverflowMenuChange(false); onDisplayClick() }
                )

                if (hasMinQuantityField) {
                    DropdownMenuItem(
                        text = { Text("Show Low Stock") },
                        leadingIcon = { Icon(Icons.Default.Warning, null) },
                        onClick = { onOverflowMenuChange(false); onLowStockClick() }
                    )
                }

                // Import is shown only when the caller allows creating items. Manage Fields and
                // Show Low Stock are gated by their own flags.
                if (canCreateItems) {
                    DropdownMenuItem(
                        text = { Text("Import") },
                        leadingIcon = { Icon(Icons.Default.Download, null) },
                        onClick = { onOverflowMenuChange(false); onImportClick() }
                    )
                }
                // Export is always listed, but onExportClick defaults to a no-op, so a caller that
                // omits it gets an item whose tap only closes the menu. The same applies to Import
                // when canCreateItems is true.
                DropdownMenuItem(
                    text = { Text("Export") },
                    leadingIcon = { Icon(Icons.Default.Share, null) },
                    onClick = { onOverflowMenuChange(false); onExportClick() }
                )
                DropdownMenuItem(
                    text = { Text("Group Items") },
                    leadingIcon = { Icon(Icons.Default.Link, null) },
                    onClick = { onOverflowMenuChange(false); onGroupClick() }
                )
            }
        }
    )
}
