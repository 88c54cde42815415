/*
 * Renders one row of a reorderable sort-field list: the field's name on the left, three direction
 * toggles, and a drag handle. The card keeps no state of its own. Each toggle only reports the
 * chosen direction through onSortDirectionChange, and the highlight changes only once the caller
 * passes back a sortField with the new sortDirection. Both the drag handle and isDragging come
 * from the reorderable list: the card is an extension on ReorderableCollectionItemScope, so it can
 * only be called inside that library's item lambda, which supplies draggableHandle.
 */
package com.ixvebex.collections.ui.items.sort

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.DragHandle
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.ixvebex.collections.R
import com.ixvebex.collections.core.data.model.SortDirection
import com.ixvebex.collections.core.data.model.SortField
import com.ixvebex.collections.core.theme.AppTheme
import sh.calvin.reorderable.ReorderableCollectionItemScope

/**
 * A card displaying a sort field name with sort direction controls (ASC/DESC/NONE) and a drag handle.
 *
 * Layout:
 * - Left: Field name
 * - Right: Sort direction buttons + drag handle
 *
 * The drag handle is on the far right and provides haptic feedback when dragging starts and stops.
 * When [isDragging] is true, the card uses surfaceVariant as a visual highlight.
 *
 * @param sortField The sort field to display
 * @param isDragging Whether this card is currently being dragged
 * @param onSortDirectionChange Called when user changes sort direction (ASC, DESC, or NONE)
 * @param modifier Modifier applied to the card
 */
@Composable
fun ReorderableCollectionItemScope.SortFieldCard(
    sortField: SortField,
    isDragging: Boolean,
    onSortDirectionChange: (SortDirection) -> Unit,
    modifier: Modifier = Modifier
) {
    // Read here during composition because the drag callbacks below run outside composition, where
    // CompositionLocal values such as LocalHapticFeedback cannot be read.
    val haptic = LocalHapticFeedback.current

    // Background is applied before padding, so the highlight fills the whole row including its
    // 16dp inset; swapping the order would colour only the inner content area.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(
                if (isDragging) MaterialTheme.colorScheme.surfaceVariant // highlight dragged
                else MaterialTheme.colorScheme.surface
            )
            .padding(16.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Field name on the left
        Text(
            text = sortField.fieldName,
            style = MaterialTheme.typography.titleMedium,
            color = MaterialTheme.colorScheme.onSurface,
            modifier = Modifier.weight(1f)
        )

        // Sort direction buttons and drag handle on the right
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            // Ascending button
            IconButton(
                onClick = { onSortDirectionChange(SortDirection.ASC) },
                modifier = Modifier
                    .size(48.dp)
                    .then(
                        if (sortField.sortDirection == SortDirection.ASC) {
                            // The filled background is picked by comparing against the field's
                            // current direction. A field whose direction is ASC gets the
                            // primaryContainer fill here, while DESC or NONE leaves this button
                            // unfilled.
                            Modifier.background(
                                color = MaterialTheme.colorScheme.primaryContainer,
                                shape = MaterialTheme.shapes.small
                            )
                        } else {
                            // The empty Modifier adds nothing through then(), so an inactive
                            // button keeps only its 48dp size and no background.
                            Modifier
                        }
                    )
            ) {
                // The tint follows the same comparison as the background, so the active icon uses
                // onPrimaryContainer for contrast against the fill and inactive icons stay in the
                // muted outline colour.
                Icon(
                    imageVector = Icons.Default.ArrowUpward,
                    contentDescription = stringResource(R.string.cd_sort_ascending),
                    tint = if (sortField.sortDirection == SortDirection.ASC) {
                        MaterialTheme.colorScheme.onPrimaryContainer
                    } else {
                        MaterialTheme.colorScheme.outline
                    }
                )
            }

            // Descending button
            IconButton(
                onClick = { onSortDirectionChange(SortDirection.DESC) },
                modifier = Modifier
                    .size(48.dp)
                    .then(
                        if (sortField.sortDirection == SortDirection.DESC) {
                            // Same pattern as the ascending button, keyed on DESC, so at most one
                            // of the two arrows is filled for any given sortField.
                            Modifier.background(
                                color = MaterialTheme.colorScheme.primaryContainer,
                                shape = MaterialTheme.shapes.small
                            )
                        } else {
                            Modifier
                        }
                    )
            ) {
                // The descending icon takes its accessibility label from a sort-specific string
                // resource.
                Icon(
                    imageVector = Icons.Default.ArrowDownward,
                    contentDescription = stringResource(R.string.cd_sort_descending),
                    tint = if (sortField.sortDirection == SortDirection.DESC) {
                        MaterialTheme.colorScheme.onPrimaryContainer
                    } else {
                        MaterialTheme.colorScheme.outline
                    }
                )
            }

            // None button
            IconButton(
                onClick = { onSortDirectionChange(SortDirection.NONE) },
                modifier = Modifier
                    .size(48.dp)
                    .then(
                        if (sortField.sortDirection == SortDirection.NONE) {
                            // Choosing NONE is reported through the same callback as the arrows.
                            // Turning the field's sorting off is therefore just another direction
                            // value, not a separate action.
                            Modifier.background(
                                color = MaterialTheme.colorScheme.primaryContainer,
                                shape = MaterialTheme.shapes.small
                            )
                        } else {
                            Modifier
                        }
                    )
            ) {
                // Unlike the arrows, this icon's description uses the general none string rather
                // than a sort-specific one.
                Icon(
                    imageVector = Icons.Default.Clear,
                    contentDescription = stringResource(R.string.none),
                    tint = if (sortField.sortDirection == SortDirection.NONE) {
                        MaterialTheme.colorScheme.onPrimaryContainer
                    } else {
                        MaterialTheme.colorScheme.outline
                    }
                )
            }

            // Drag handle on the far right
            IconButton(
                onClick = {},
                modifier = Modifier
                    .size(48.dp)
                    .draggableHandle(
                        onDragStarted = {
                            haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                        },
                        onDragStopped = {
                            haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                        }
                    )
            ) {
                // The surrounding IconButton's onClick does nothing. Only the draggableHandle
                // modifier on that button reacts to input, so a plain tap on the handle has no
                // effect and only a drag starts reordering.
                Icon(
                    imageVector = Icons.Default.DragHandle,
                    contentDescription = stringResource(R.string.drag_handle),
                    tint = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }
    }
}

/**
 * Shows only a text line, because SortFieldCard needs a ReorderableCollectionItemScope receiver,
 * which exists only inside an item of a reorderable list.
 */
@Preview(showBackground = true)
@Composable
private fun SortFieldCardDescPreview() {
    // AppTheme is applied so the placeholder uses the app's colours and typography.
    AppTheme {
        Column {
            Text("SortFieldCard preview - requires ReorderableCollectionItemScope context")
        }
    }
}

/**
 * Despite its name, this preview renders the same placeholder text, not a card in the dragging
 * state.
 */
@Preview(showBackground = true)
@Composable
private fun SortFieldCardDraggingPreview() {
    // Themed the same way as the preview above, and for the same reason.
    AppTheme {
        Column {
            Text("SortFieldCard preview - requires ReorderableCollectionItemScope context")
        }
    }
}
