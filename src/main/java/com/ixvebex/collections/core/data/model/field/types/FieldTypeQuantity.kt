/*
 * Defines the quantity field type as one object that turns raw input and stored field values into
 * a Quantity holding a BigDecimal, builds a starting value from its Attr settings, and formats
 * stored numbers for display. Attr is serialized under the same identifier and holds precision,
 * bounds, step, unit and an optional default.
 */
package com.ixvebex.collections.core.data.model.field.types

import com.ixvebex.collections.R
import com.ixvebex.collections.core.data.model.field.FieldValue
import com.ixvebex.collections.core.data.model.field.TypedFieldValue
import com.ixvebex.collections.core.data.model.field.asBigDecimalOrNull
import com.ixvebex.collections.core.number.formatForDisplay
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import java.math.BigDecimal

data object FieldTypeQuantity : FieldType(
    labelRes = R.string.field_type_quantity,
    defaultAttr = Attr()
) {
    const val IDENTIFIER = "QUANTITY_ATTR"

    override fun identifier(): String = IDENTIFIER

    override val isNumberField: Boolean = true

    override val isSortable: Boolean = true

    override val supportsFieldValues: Boolean = true

    override fun fromRawValue(rawValue: Any?): TypedFieldValue =
        TypedFieldValue.Quantity(rawValue.asBigDecimalOrNull())

    override fun fromFieldValue(fieldValue: FieldValue): TypedFieldValue =
        TypedFieldValue.Quantity(
            fieldValue.valueNumber?.let(BigDecimal::valueOf)
        )

    override fun default(attributes: FieldAttributes): TypedFieldValue {
        // Attributes of any other type make this cast throw.
        val attr = attributes as Attr
        // An explicit default wins over min; with no default and min 0.0 the field starts at 0.
        val initial = attr.defaultValue ?: attr.min
        return TypedFieldValue.Quantity(BigDecimal.valueOf(initial))
    }

    override fun getDisplayValue(fieldValue: FieldValue): String? =
        fieldValue.valueNumber?.formatForDisplay()

    @Serializable
    @SerialName(IDENTIFIER)
    data class Attr(
        val precision: Int = 0,
        val min: Double = defaultMin(),
        val max: Double? = null,
        val step: Double = defaultStep(),
        val unit: String? = null,
        val defaultValue: Double? = null,
    ) : FieldAttributes {

        fun defaultMin(): Double = Companion.defaultMin()

        fun defaultStep(): Double = Companion.defaultStep()

        companion object {
            fun defaultMin(): Double = 0.0
            fun defaultStep(): Double = 1.0
        }
    }
}
