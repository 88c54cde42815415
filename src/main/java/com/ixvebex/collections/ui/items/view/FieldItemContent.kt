/*
 * Draws one field row of a lazy list, marking it selected when its id is in the shared
 * ItemsViewState and sending taps back as that field's id through onFieldToggle.
 */
package com.ixvebex.collections.ui.items.view

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixvebex.collections.core.data.model.field.Field

class FieldItemContent(
    private val items: List<Any?>,
    private val uiState: ItemsViewState,
    private val onFieldToggle: (String) -> Unit
) {
    @Composable
    fun LazyItemScope.Item(index: Int) {
        // The item at this index must be a Field, or the cast throws ClassCastException.
        val field = items[index] as Field
        val isSelected = uiState.selectedFieldIds.contains(field.id)
        // The check uses ==, so any item equal to the final entry of uiState.fields counts as
        // last; last() throws NoSuchElementException when fields is empty.
        val isLastItem = field == uiState.fields.last()

        FieldSelectionItem(
            field = field,
            isSelected = isSelected,
            isLast = isLastItem,
            onToggle = { onFieldToggle(field.id) },
            modifier = Modifier.padding(horizontal = 16.dp)
        )
    }
}
