package com.ixvebex.collections.ui.items

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ixvebex.collections.R
import com.ixvebex.collections.core.data.analytics.AppAnalytics
import com.ixvebex.collections.core.utils.fabVisibilityState
import com.ixvebex.collections.ui.theme.AppTheme

/**
 * Floating action buttons of the collection detail: add folder on the left,
 * quick scan and add item on the right. Hidden while selecting items.
 */
@Composable
private fun CollectionDetailFab(
    model: ItemsViewModel,
    gridState: LazyGridState,
    state: ItemsState,
    onQuickScanClick: () -> Unit,
    onAddItemClick: () -> Unit
) {
    // Evaluated on every recomposition, so a change in create permission shows or hides the whole
    // group.
    val canCreateItems = model.canCreateItems()
    val isFabVisible by gridState.fabVisibilityState()
    // Selection mode and missing create permission drop the buttons from composition at once, with
    // no exit animation; only scroll visibility is animated below.
    if (canCreateItems && !state.isSelectionMode) {
        // The `{ it }` offsets equal the content's full height, so the row starts and ends
        // entirely below its resting position.
        AnimatedVisibility(
            visible = isFabVisible,
            // Slides in from and out to the bottom edge
            enter = slideInVertically(initialOffsetY = { it }) + fadeIn(),
            exit = slideOutVertically(targetOffsetY = { it }) + fadeOut()
        ) {
            // SpaceBetween puts the folder button at the start and the scan/add group at the end;
            // the 32dp start padding applies only to the left side.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 32.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Bottom
            ) {
                // The analytics signal is sent before the model handles the click.
                AddFolderFab(
                    onClick = {
                        AppAnalytics.signal("add_new_folder")
                        model.onAddFolderClick()
                    }
                )
                Row(
                    horizontalArrangement = Arrangement.spacedBy(16.dp),
                    verticalAlignment = Alignment.Bottom
                ) {
                    // Quick scan needs edit permission as well as a barcode field, which is
                    // separate from the create check above.
                    if (state.hasBarcodeField && model.canEditItems()) {
                        QuickScanFab(onQuickScanClick)
                    }
                    // Placed last so add item always sits at the far end, whether or not quick
                    // scan is shown.
                    AddItemFab(onAddItemClick)
                }
            }
        }
    }
}

@Composable
private fun QuickScanFab(
    onClick: () -> Unit
) {
    FloatingActionButton(
        modifier = Modifier.padding(8.dp),
        containerColor = AppTheme.colors.labelOverlayBackground,
        contentColor = AppTheme.colors.text2,
        onClick = onClick
    ) {
        Icon(
            painter = painterResource(R.drawable.outline_barcode_24),
            contentDescription = stringResource(R.string.scan_barcode),
            modifier = Modifier.size(24.dp)
        )
    }
}

@Composable
private fun AddFolderFab(
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Modifier order matters: the outer 16dp stays transparent, the circle is drawn inside it, and
    // the 4dp after it spaces the icon from the circle's edge.
    IconButton(
        modifier = modifier
            .padding(16.dp)
            .background(
                color = AppTheme.colors.activeColorBackground,
                shape = CircleShape
            )
            .padding(4.dp),
        onClick = { onClick() },
    ) {
        Icon(
            modifier = Modifier.size(32.dp),
            imageVector = Icons.Rounded.Add,
            contentDescription = stringResource(R.string.add),
            tint = AppTheme.colors.text1
        )
    }
}

/**
 * The add item button at the bottom of an ItemsScreen
 */
@Composable
fun AddItemFab(onClick: () -> Unit) {
    FloatingActionButton(
        modifier = Modifier.padding(8.dp),
        containerColor = AppTheme.colors.headerBackground,
        contentColor = AppTheme.colors.text1,
        onClick = onClick
    ) {
        Icon(
            imageVector = Icons.Rounded.Add,
            contentDescription = stringResource(R.string.add),
            modifier = Modifier.size(24.dp)
        )
    }
}
