/*
 * Draws one row of a drag-to-reorder field list. Given a LazyItemScope and an index, it takes that
 * field from items and shows its card inside a ReorderableItem. It then adds a divider unless the
 * field is the last entry of fields.
 */
package com.ixvebex.collections.ui.fields

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.ixvebex.collections.core.data.model.field.Field
import com.ixvebex.collections.ui.field.FieldItemCard

import sh.calvin.reorderable.ReorderableItem
import sh.calvin.reorderable.ReorderableLazyListState

/**
 * Field Item Wrapper for Compose
 */
class FieldListItem(
    private val items: List<Field>,
    private val reorderableLazyListState: ReorderableLazyListState,
    private val fields: List<Field>,
    private val onFieldClick: (Field) -> Unit,
    private val onRemoveField: (String) -> Unit,
) 
{
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // Throws if index is outside items, so the lazy list must pass indices taken from this
        // same items list.
        val field = items[index]
        // Keyed by field.id so the reorderable state follows the row while it is dragged; ids must
        // therefore be unique across items.
        scope.ReorderableItem(
            state = reorderableLazyListState,
            key = field.id
        ) { isDragging ->
            FieldItemCard(
                field,
                isDragging,
                onFieldClick,
                remember(onRemoveField) { { removed: Field -> onRemoveField(removed.id) } }
            )
        }
        // No divider after the last field
        if (field != fields.last()) {
            HorizontalDivider(
                modifier = Modifier.padding(horizontal = 16.dp),
                thickness = 0.5.dp,
                color = MaterialTheme.colorScheme.outlineVariant
            )
        }
    }
}
