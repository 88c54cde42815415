/*
 * Renders one row of a lazy list of field values: the index picks a FieldValue from items, and its
 * field type chooses the composable. Booleans get a padded display, dropdowns show the list
 * grouped under their field id or the value alone, and other types render only when they have a
 * display value.
 */
package com.ixvebex.collections.ui.itemdetails

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.ixvebex.collections.core.data.model.Item
import com.ixvebex.collections.core.data.model.field.FieldValue
import com.ixvebex.collections.core.data.model.field.types.FieldTypeBoolean
import com.ixvebex.collections.core.data.model.field.types.FieldTypeDropDown

class FieldValueItemContent(
    private val items: List<FieldValue>,
    private val groupedDropdowns: Map<String, List<FieldValue>>,
    private val item: Item,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        with(scope) {
            // The index must fall within items; an out-of-range index throws.
            val fieldValue = items[index]
            // Only FieldTypeBoolean and FieldTypeDropDown get their own branches; every other type
            // shares the generic path.
            when (fieldValue.fieldType) {
                FieldTypeBoolean -> BooleanFieldDisplay(
                    fieldValue,
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp)
                )
                FieldTypeDropDown -> {
                    // Dropdowns sharing a field are shown together; fall back to this value alone.
                    val relatedValues = groupedDropdowns[fieldValue.fieldId] ?: listOf(fieldValue)
                    DropdownFieldDisplay(relatedValues)
                }
                else -> {
                    val value = fieldValue.getDisplayValue()
                    // A null display value emits nothing, so this index's slot stays empty.
                    if (value != null) {
                        if (shouldRenderAsBlock(fieldValue, value)) {
                            FieldDetailBlock(fieldValue = fieldValue, displayValue = value, item = item)
                        } else {
                            FieldDetailRow(fieldValue = fieldValue, value = value, item = item)
                        }
                    }
                }
            }
        }
    }
}
