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
 * Built-in fields, identified by systemKey rather than label. Name is the only required one.
 */
object SystemFieldSpecs {

    /**
     * The labels are read once, on first access, and then kept for the life of the process. A
     * later language change does not rename them. lazy also keeps getString from running while the
     * object is being initialised.
     */
    private val fieldSpecs: List<FieldSpecs> by lazy {
        // componentOrder runs 0 to 8 in list order. A new entry should take the next free number
        // so that orders stay unique and match positions.
        listOf(
            FieldSpecs(
                label = getString(R.string.name),
                type = FieldTypeText,
                FieldTypeText.defaultAttr,
                systemKey = SystemKey.Name.value,
                isRequired = true,
                componentOrder = 0
            ),
            FieldSpecs(
                label = getString(R.string.label_description),
                type = FieldTypeText,
                FieldTypeText.Attr(multiLine = true),
                systemKey = SystemKey.Description.value,
                isRequired = false,
                componentOrder = 1
            ),
            FieldSpecs(
                label = getString(FieldTypeBarcode.labelRes),
                type = FieldTypeBarcode,
                FieldTypeBarcode.defaultAttr,
                systemKey = SystemKey.Barcode.value,
                isRequired = false,
                componentOrder = 2
            ),
            FieldSpecs(
                label = getString(FieldTypeQuantity.labelRes),
                type = FieldTypeQuantity,
                FieldTypeQuantity.defaultAttr,
                systemKey = SystemKey.Quantity.value,
                isRequired = false,
                componentOrder = 3
            ),
            FieldSpecs(
                label = getString(R.string.unit),
                type = FieldTypeText,
                FieldTypeText.defaultAttr,
                systemKey = SystemKey.Unit.value,
                isRequired = false,
                componentOrder = 4
            ),
            FieldSpecs(
                label = getString(R.string.quantity_min_label),
                type = FieldTypeNumber,
                FieldTypeNumber.defaultAttr,
                systemKey = SystemKey.MinQuantity.value,
                isRequired = false,
                componentOrder = 5
            ),
            FieldSpecs(
                label = getString(R.string.field_quick_purchase_price),
                type = FieldTypeCurrency,
                FieldTypeCurrency.defaultAttr,
                systemKey = SystemKey.PurchasePrice.value,
                isRequired = false,
                componentOrder = 6
            ),
            FieldSpecs(
                label = getString(R.string.sell_price),
                type = FieldTypeCurrency,
                FieldTypeCurrency.defaultAttr,
                systemKey = SystemKey.SellPrice.value,
                isRequired = false,
                componentOrder = 7
            ),
            FieldSpecs(
                label = getString(FieldTypeImage.labelRes),
                type = FieldTypeImage,
                FieldTypeImage.defaultAttr,
                systemKey = SystemKey.Image.value,
                isRequired = false,
                componentOrder = 8
            ),
        )
    }

    /**
     * Returns the same cached list on every read. Callers filter it into new lists rather than
     * changing it.
     */
    val allSystemFields: List<FieldSpecs> get() = fieldSpecs

}
