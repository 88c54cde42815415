/*
 * Pairs one item with its list of field values, carried together as one value.
 */
package com.ixvebex.collections.core.data.model

import com.ixvebex.collections.core.data.model.field.FieldValue

data class ItemWithFieldValues(
    val item: Item,
    val fieldValues: List<FieldValue>,
)
