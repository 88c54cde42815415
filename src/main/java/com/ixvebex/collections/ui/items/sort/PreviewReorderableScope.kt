/*
 * Implements ReorderableCollectionItemScope with both handle modifiers returning the receiver
 * unchanged. SortFieldCard can then be called in previews, where no reorderable list supplies a
 * scope.
 */
package com.ixvebex.collections.ui.items.sort

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import sh.calvin.reorderable.DragGestureDetector
import sh.calvin.reorderable.ReorderableCollectionItemScope

internal object PreviewReorderableScope : ReorderableCollectionItemScope {
    /**
     * All arguments, including the drag callbacks, are ignored and no gesture is attached, so
     * dragging a handle in a preview does nothing.
     */
    override fun Modifier.draggableHandle(
        enabled: Boolean,
        interactionSource: MutableInteractionSource?,
        onDragStarted: (startedPosition: Offset) -> Unit,
        onDragStopped: () -> Unit,
        dragGestureDetector: DragGestureDetector,
    ) = this

    override fun Modifier.longPressDraggableHandle(
        enabled: Boolean,
        interactionSource: MutableInteractionSource?,
        onDragStarted: (startedPosition: Offset) -> Unit,
        onDragStopped: () -> Unit,
    ) = this
}
