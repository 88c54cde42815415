/*
 * Shows a picker for choosing a destination folder inside a collection, including the collection
 * root. FolderPickerScreen gets its view model from DI using the screen arguments. It collects the
 * view model's state and one-shot events, then passes the state and view-model callbacks down to
 * the stateless FolderPickerContent. FolderPickerContent draws a root row, then the rows returned
 * by buildFolderTree, which goes into a folder's children only when that folder is expanded.
 * Selection and expansion are held by the view model, so each row click or toggle goes up to it
 * and comes back as new state.
 */
package com.ixvebex.collections.ui.folderpicker

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.rounded.Home
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.ixvebex.collections.R
import com.ixvebex.collections.core.components.AppBackPressHandler
import com.ixvebex.collections.core.components.BasicTopAppBar
import com.ixvebex.collections.core.data.FolderPickerMoveType
import com.ixvebex.collections.core.data.model.Folder
import com.ixvebex.collections.core.di.DI
import com.ixvebex.collections.core.theme.AppTheme

@Composable
fun FolderPickerScreen(
    collectionId: String,
    currentFolderId: String?,
    excludedFolderIds: List<String>,
    moveType: FolderPickerMoveType,
    onBackClick: () -> Unit
) {
    // The initializer runs only when the owner's ViewModelStore has no instance yet, so later
    // changes to these arguments do not rebuild the view model while it is retained.
    val viewModel: FolderPickerViewModel = viewModel(
        factory = viewModelFactory {
            initializer { DI.provideFolderPickerViewModel(collectionId, currentFolderId, excludedFolderIds, moveType) }
        }
    )

    val uiState by viewModel.uiState.collectAsState()

    // Keyed on Unit, the collector starts once when the screen enters composition and runs until
    // it leaves. The screen calls onBackClick only when a NavigateBack event arrives.
    LaunchedEffect(Unit) {
        viewModel.events.collect { event ->
            when (event) {
                is FolderPickerEvent.NavigateBack -> onBackClick()
            }
        }
    }
    // System back presses go to the view model instead of straight to onBackClick, so every exit
    // passes through the same event path as the top bar's back button.
    AppBackPressHandler(true, onBack = viewModel::onBackClick)

    FolderPickerContent(
        folders = uiState.folders,
        selectedFolderId = uiState.selectedFolderId,
        expandedFolderIds = uiState.expandedFolderIds,
        currentFolderId = currentFolderId,
        onFolderSelected = viewModel::onFolderSelected,
        onToggleExpand = viewModel::toggleFolderExpanded,
        onConfirmClick = viewModel::onConfirmClick,
        onBackClick = viewModel::onBackClick
    )
}

/**
 * Renders only from its parameters. The Move button is enabled only when the selection differs
 * from currentFolderId, so choosing the folder the items are already in, or root when
 * currentFolderId is null, disables it.
 */
@Composable
internal fun FolderPickerContent(
    folders: List<Folder>,
    selectedFolderId: String?,
    expandedFolderIds: Set<String>,
    currentFolderId: String?,
    onFolderSelected: (String?) -> Unit,
    onToggleExpand: (String) -> Unit,
    onConfirmClick: () -> Unit,
    onBackClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Scaffold(
        modifier = modifier,
        topBar = {
            BasicTopAppBar(
                title = stringResource(R.string.select_destination_folder),
                showBackButton = true,
                onBackClick = onBackClick
            )
        }
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues),
            verticalArrangement = Arrangement.SpaceBetween
        ) {
            // The weight makes the list take the space left after the button, so the button stays
            // pinned at the bottom however long the tree is.
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
                verticalArrangement = Arrangement.spacedBy(0.dp) // Compact items
            ) {
                // Root folder option
                item {
                    // A null folder stands for the root. It counts as selected when
                    // selectedFolderId is null, cannot expand, and selecting it reports null
                    // upward.
                    FolderPickerItem(
                        folder = null,
                        level = 0,
                        isSelected = selectedFolderId == null,
                        isExpanded = false,
                        hasChildren = false,
                        onSelect = { onFolderSelected(null) },
                        onToggleExpand = {}
                    )
                }

                // Folder tree
                val flatTree = buildFolderTree(folders, null, expandedFolderIds)
                // Lazy list keys must be unique, so each folder id may appear only once in
                // flatTree. The root row above has no key.
                items(
                    count = flatTree.size,
                    key = { flatTree[it].folder.id },
                    contentType = { null }
                ) { index ->
                    val item = flatTree[index]
                    // Expansion is read again from expandedFolderIds instead of being stored on
                    // the tree item, so the chevron always matches the set that was used to build
                    // the tree.
                    FolderPickerItem(
                        folder = item.folder,
                        level = item.level,
                        isSelected = selectedFolderId == item.folder.id,
                        isExpanded = expandedFolderIds.contains(item.folder.id),
                        hasChildren = item.hasChildren,
                        onSelect = { onFolderSelected(item.folder.id) },
                        onToggleExpand = { onToggleExpand(item.folder.id) }
                    )
                }
            }

            // Confirm button
            Button(
                onClick = onConfirmClick,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                enabled = selectedFolderId != currentFolderId
            ) {
                Text(stringResource(R.string.move))
            }
        }
    }
}

/**
 * A single row: expand toggle or blank space, folder icon, name, and radio button. Tapping the row
 * or the radio button both call onSelect.
 */
@Composable
private fun FolderPickerItem(
    folder: Folder?, // null represents Root
    level: Int,
    isSelected: Boolean,
    isExpanded: Boolean,
    hasChildren: Boolean,
    onSelect: () -> Unit,
    onToggleExpand: () -> Unit,
) {
    val description = if (folder == null) stringResource(R.string.root_folder) else folder.name
    val actionLabel = stringResource(R.string.action_select)

    // The start padding indents by depth, 24dp per level plus 10dp. For example, level 0 gives
    // 10dp and level 2 gives 58dp.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onSelect)
            .padding(start = (level * 24 + 10).dp, end = 16.dp, top = 4.dp, bottom = 4.dp)
            .semantics(mergeDescendants = false) {
                contentDescription = "$description, $actionLabel"
            },
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        // Only folders that have children get a toggle. Its click triggers only onToggleExpand,
        // not the row's onSelect.
        if (hasChildren) {
            IconButton(
                onClick = onToggleExpand,
                modifier = Modifier.size(24.dp)
            ) {
                Icon(
                    imageVector = if (isExpanded) Icons.Default.ExpandMore else Icons.Default.ChevronRight,
                    contentDescription = null,
                    tint = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        } else {
            // The same 24dp as the toggle, so icons and names line up whether or not a row can
            // expand.
            Spacer(modifier = Modifier.size(24.dp))
        }

        Icon(
            imageVector = if (folder == null) Icons.Rounded.Home else Icons.Default.Folder,
            contentDescription = null,
            modifier = Modifier.size(28.dp),
            tint = folder?.color?.let {
                // Falls back to the theme color when the stored color can't be parsed
                try {
                    // A null color skips this block and falls through the elvis operator to the
                    // same theme tint.
                    Color(android.graphics.Color.parseColor(it))
                } catch (e: Exception) {
                    MaterialTheme.colorScheme.onSurfaceVariant
                }
            } ?: MaterialTheme.colorScheme.onSurfaceVariant
        )

        Text(
            text = description,
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.bodyLarge,
            color = MaterialTheme.colorScheme.onSurface,
        )

        RadioButton(
            selected = isSelected,
            onClick = onSelect
        )
    }
}

/**
 * Flattens the folder hierarchy into display order by depth-first recursion from parentId. For
 * example, with A and D at root, B under A, C under B, and expandedIds = {A}, the result is A(0,
 * has children), B(1, has children), D(0, none). C is left out because B is collapsed.
 */
private fun buildFolderTree(
    allFolders: List<Folder>,
    parentId: String?,
    expandedIds: Set<String>,
    level: Int = 0
): List<FolderTreeItem> {
    val result = mutableListOf<FolderTreeItem>()
    // Siblings keep the order they have in allFolders. Nothing is sorted here.
    val children = allFolders.filter { it.parentId == parentId }

    for (child in children) {
        // Scans the whole list, not just the visible rows, so a collapsed folder still shows its
        // chevron.
        val hasChildren = allFolders.any { it.parentId == child.id }
        result.add(
            FolderTreeItem(
                folder = child,
                level = level,
                hasChildren = hasChildren
            )
        )

        // The children are inserted right after their parent and before the parent's next sibling,
        // which gives the nested order.
        if (expandedIds.contains(child.id)) {
            result.addAll(buildFolderTree(allFolders, child.id, expandedIds, level + 1))
        }
    }

    return result
}

// Preview
@Preview(showBackground = true)
@Composable
private fun FolderPickerContentPreview() {
    // With no folders, only the root row appears. Because "2" is both the selection and the
    // current folder, the Move button shows as disabled.
    AppTheme {
        FolderPickerContent(
            folders = emptyList(),
            selectedFolderId = "2",
            expandedFolderIds = setOf("1"),
            currentFolderId = "2",
            onFolderSelected = {},
            onToggleExpand = {},
            onConfirmClick = {},
            onBackClick = {}
        )
    }
}
