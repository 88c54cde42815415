/*
 * Draws one dropdown option as a row in a reorderable list, so it can only be called where a
 * ReorderableCollectionItemScope is the receiver. The row reads the option's color, isDefault and
 * label to draw a color dot, a star and the text. It hands the whole option back through the click
 * and remove callbacks. Reordering itself is done by the enclosing list; this row only provides
 * the drag handle. Two previews render sample options through PreviewReorderableScope.
 */
package com.ixvebex.collections.ui.field.dropdown

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.DragHandle
import androidx.compose.material.icons.rounded.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.ixvebex.collections.R
import com.ixvebex.collections.core.common.ext.parseColor
import com.ixvebex.collections.core.data.model.field.Dropdown
import com.ixvebex.collections.core.theme.AppTheme
import com.ixvebex.collections.ui.items.sort.PreviewReorderableScope
import sh.calvin.reorderable.ReorderableCollectionItemScope

@Composable
fun ReorderableCollectionItemScope.DropDownCard(
    option: Dropdown,
    onOptionClick: (Dropdown) -> Unit = {},
    onRemoveClick: (Dropdown) -> Unit = {},
) {
    // The haptic handle is read here, during composition, because the drag callbacks below run
    // later as plain lambdas, where CompositionLocal values can no longer be read.
    val feedback = LocalHapticFeedback.current
    // The whole row is clickable and reports the option through onOptionClick, while the nested
    // delete and drag buttons handle their own pointer input.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 1.dp)
            .background(
                MaterialTheme.colorScheme.surfaceVariant,
                shape = MaterialTheme.shapes.small
            )
            .clickable { onOptionClick(option) },
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Delete sits at the start and the drag handle at the end. The middle Row takes
        // weight(1f), so it absorbs all spare width and keeps both buttons pinned to the edges.
        IconButton(onClick = { onRemoveClick(option) }) {
            Icon(imageVector = Icons.Rounded.Delete, contentDescription = stringResource(R.string.action_delete))
        }
        Row(
            modifier = Modifier
                .weight(1f)
                .padding(start = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // The dot is shown only when color is non-null. A non-null string that parseColor
            // returns null for still shows a dot, filled with the theme's primary color instead.
            if (option.color != null){
                // The outer box is 24dp with a white background and 2dp padding, so the inner
                // circle is 20dp across and the white shows as a 2dp ring around it.
                Box(
                    modifier = Modifier
                        .size(24.dp)// outer size
                        .clip(CircleShape)
                        .background(
                            color = Color.White, // White border
                        )
                        .padding(2.dp)
                ) {
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .clip(CircleShape)
                            .background(color = parseColor(option.color) ?: MaterialTheme.colorScheme.primary)
                    )
                }
            }
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Only the option marked as default gets the 16dp star, tinted with the primary
                // color.
                if (option.isDefault){
                    Icon(
                        modifier = Modifier.size(16.dp),
                        imageVector = Icons.Rounded.Star,
                        contentDescription = stringResource(R.string.default_value),
                        tint = MaterialTheme.colorScheme.primary
                    )
                }
                Text(
                    text = option.label,
                    color = MaterialTheme.colorScheme.onSurface,
                    style = MaterialTheme.typography.titleMedium
                )
            }
        }
        // onClick does nothing; the button exists to host draggableHandle from the receiver scope.
        // It fires a LongPress haptic both when a drag starts and when it stops.
        IconButton(
            onClick = { },
            modifier = Modifier
                .draggableHandle(
                    onDragStarted = {
                        feedback.performHapticFeedback(HapticFeedbackType.LongPress)
                    },
                    onDragStopped = {
                        feedback.performHapticFeedback(HapticFeedbackType.LongPress)
                    },
                )
        ) {
            Icon(
                imageVector = Icons.Rounded.DragHandle,
                contentDescription = stringResource(R.string.drag_handle)
            )
        }
    }
}

@Preview
@Composable
private fun DropDownPreview() {
    AppTheme {
        // Six options, numbered 1 to 6, are stacked to preview how the list looks.
        Column(
            modifier = Modifier
        ) {
            (1..6).forEach { i ->
                PreviewReorderableScope.DropDownCard(option = Dropdown("$i", "f", "Option $i", "", null, i, "", "c"))
            }
        }
    }
}

/**
 * A single card is rendered on its own for inspection.
 */
@Preview
@Composable
private fun DropDownDraggingPreview() {
    AppTheme {
        PreviewReorderableScope.DropDownCard(option = Dropdown("1", "f", "Option", "", null, 0, "", "c"))
    }
}
