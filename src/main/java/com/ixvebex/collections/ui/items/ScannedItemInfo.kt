/*
 * Bundles an item with its current quantity as a BigDecimal, plus the id and attributes of the
 * quantity field.
 */
package com.ixvebex.collections.ui.items

import com.ixvebex.collections.core.data.model.ItemWithFieldValues
import com.ixvebex.collections.core.data.model.field.types.FieldTypeQuantity
import java.math.BigDecimal

data class ScannedItemInfo(
    val item: ItemWithFieldValues,
    val currentQuantity: BigDecimal,
    val quantityFieldId: String,
    val quantityAttributes: FieldTypeQuantity.Attr
)
