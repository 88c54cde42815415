/*
 * Renders one row of a reorderable field list: a delete button, the field's label with its type
 * and optional required and system tags, and a drag handle. It can only be called inside a
 * ReorderableCollectionItemScope, which supplies the draggableHandle modifier that moves the row.
 * The caller passes isDragging so the row switches to the surfaceVariant background while it is
 * moved. Row clicks and delete clicks hand the same Field back to the caller, and a long-press
 * haptic fires when a drag starts and when it stops.
 */
package com.ixvebex.collections.ui.field

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.ixvebex.collections.R
import com.ixvebex.collections.core.data.model.field.Field
import com.ixvebex.collections.core.theme.AppTheme
import sh.calvin.reorderable.ReorderableCollectionItemScope

@Composable
fun ReorderableCollectionItemScope.FieldItemCard(
    field: Field,
    isDragging: Boolean,
    onFieldClick: (Field) -> Unit = {},
    onRemoveClick: (Field) -> Unit = {}
) {
    val haptic = LocalHapticFeedback.current
    val background =
        if (isDragging) MaterialTheme.colorScheme.surfaceVariant else MaterialTheme.colorScheme.surface
    // Kept in remember, keyed on haptic, so draggableHandle gets the same lambda across
    // recompositions until the haptic provider changes; the touch Offset passed at drag start is
    // ignored.
    val onDragStart =
        remember(haptic) {
            { _: Offset ->
                haptic.performHapticFeedback(HapticFeedbackType.LongPress)
            }
        }
    val onDragStop = remember(haptic) { { haptic.performHapticFeedback(HapticFeedbackType.LongPress) } }

    // Background and clickable come before padding, so both the tint and the click area also cover
    // the 8 dp side and 16 dp top and bottom padding.
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .background(background)
                .clickable { onFieldClick(field) }
                .padding(start = 8.dp, top = 16.dp, end = 8.dp, bottom = 16.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IconButton(onClick = { onRemoveClick(field) }) {
            Icon(
                painter = painterResource(R.drawable.ic_delete),
                contentDescription = stringResource(R.string.action_delete),
            )
        }

        // weight(1f) gives the text column all width left after the two icon buttons, which keeps
        // the drag handle pinned at the end of the row.
        Column(modifier = Modifier.weight(1f).padding(start = 8.dp)) {
            Text(
                text = field.fieldSpecs.label,
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.titleMedium,
            )
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = field.fieldSpecs.fieldType.getLabel(),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
                if (field.fieldSpecs.required) {
                    Text(
                        text = stringResource(R.string.required),
                        color = MaterialTheme.colorScheme.primary,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                // The system tag shows only when systemKey has at least one non-whitespace
                // character; a null, empty or blank key hides it.
                if (!field.fieldSpecs.systemKey.isNullOrBlank()) {
                    Text(
                        text = stringResource(R.string.collection_field_system),
                        color = MaterialTheme.colorScheme.secondary,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        }

        // The drag handle
        IconButton(
            modifier =
                Modifier.draggableHandle(
                    onDragStarted = onDragStart,
                    onDragStopped = onDragStop,
                ),
            onClick = {},
        ) {
            // The button's onClick is empty, so tapping the handle does nothing; reordering comes
            // only from the draggableHandle modifier on the button.
            Icon(
                painterResource(R.drawable.ic_drag_handle),
                contentDescription = stringResource(R.string.drag_handle),
            )
        }
    }
}

/**
 * Multipreview annotation: any composable tagged with it is rendered as an IDE preview with a
 * background, as the two functions below are.
 */
@Preview(showBackground = true)
annotation class PppDevicePreviews

@PppDevicePreviews
@Composable
private fun FieldItemPreview() {
    AppTheme {
    }
}

@PppDevicePreviews
@Composable
private fun FieldItemDraggingPreview() {
    AppTheme {
    }
}
