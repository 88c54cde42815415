/*
 * Defines the nine built-in field specs that items can carry, each tied to a SystemKey value and
 * an orderIndex. The list is built on the first read of allSystemFields and then reused.
 * QuickFieldProvider filters it by systemKey, so only keys not yet in use are offered again. Name
 * is the only spec marked required. Description and Unit reuse FieldTypeText, and the two price
 * specs share FieldTypeCurrency.
 */
package com.ixvebex.collections.core.data.providers

import com.ixvebex.collections.R
import com.ixvebex.collections.core.data.model.field.FieldSpecs
import com.ixvebex.collections.core.data.model.field.SystemKey
import com.ixvebex.collections.core.data.model.field.types.FieldTypeBarcode
import com.ixvebex.collections.core.data.model.field.types.FieldTypeCurrency
import com.ixvebex.collections.core.data.model.field.types.FieldTypeImage
import com.ixvebex.collections.core.data.model.field.types.FieldTypeNumber
import com.ixvebex.collections.core.data.model.field.types.FieldTypeQuantity
import com.ixvebex.collections.core.data.model.field.types.FieldTypeText
import com.ixvebex.collections.core.utils.getString

/**
 * A Kotlin object, so exactly one instance, and one cached spec list, exists per process.
 */
object SystemFieldSpecs {

    /**
     * lazy builds the list once, on first access, and keeps it. The labels are therefore resolved
     * through getString at that moment only. A later change in what getString returns is not
     * reflected until the process restarts.
     */
    private val fieldSpecs: List<FieldSpecs> by lazy {
        // orderIndex runs 0 to 8 in list order. A new entry should take the next free number
        // so that orders stay unique and match positions.
        listOf(
            FieldSpecs(
                label = getString(R.string.name),
                fieldType = FieldTypeText,
                FieldTypeText.defaultAttr,
                systemKey = SystemKey.Name.value,
                required = true,
                orderIndex = 0
            ),
            FieldSpecs(
                label = getString(R.string.label_description),
                fieldType = FieldTypeText,
                FieldTypeText.Attr(multiline = true),
                systemKey = SystemKey.Description.value,
                required = false,
                orderIndex = 1
            ),
            FieldSpecs(
                label = getString(FieldTypeBarcode.labelRes),
                fieldType = FieldTypeBarcode,
                FieldTypeBarcode.defaultAttr,
                systemKey = SystemKey.Barcode.value,
                required = false,
                orderIndex = 2
            ),
            FieldSpecs(
                label = getString(FieldTypeQuantity.labelRes),
                fieldType = FieldTypeQuantity,
                FieldTypeQuantity.defaultAttr,
                systemKey = SystemKey.Quantity.value,
                required = false,
                orderIndex = 3
            ),
            FieldSpecs(
                label = getString(R.string.unit),
                fieldType = FieldTypeText,
                FieldTypeText.defaultAttr,
                systemKey = SystemKey.Unit.value,
                required = false,
                orderIndex = 4
            ),
            FieldSpecs(
                label = getString(R.string.quantity_min_label),
                fieldType = FieldTypeNumber,
                FieldTypeNumber.defaultAttr,
                systemKey = SystemKey.MinQuantity.value,
                required = false,
                orderIndex = 5
            ),
            FieldSpecs(
                label = getString(R.string.field_quick_purchase_price),
                fieldType = FieldTypeCurrency,
                FieldTypeCurrency.defaultAttr,
                systemKey = SystemKey.PurchasePrice.value,
                required = false,
                orderIndex = 6
            ),
            FieldSpecs(
                label = getString(R.string.sell_price),
                fieldType = FieldTypeCurrency,
                FieldTypeCurrency.defaultAttr,
                systemKey = SystemKey.SellPrice.value,
                required = false,
                orderIndex = 7
            ),
            FieldSpecs(
                label = getString(FieldTypeImage.labelRes),
                fieldType = FieldTypeImage,
                FieldTypeImage.defaultAttr,
                systemKey = SystemKey.Image.value,
                required = false,
                orderIndex = 8
            ),
        )
    }

    /**
     * The getter returns the same cached list on every read, so every caller shares one List
     * instance rather than a fresh copy. QuickFieldProvider reads it through filterNot, which
     * creates a new list and leaves this one as it is.
     */
    val allSystemFields: List<FieldSpecs> get() = fieldSpecs

}
