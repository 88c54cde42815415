/*
 * Defines the number field type as a singleton that turns raw input, stored field values and
 * attribute defaults into TypedFieldValue.Number holding a BigDecimal, or null when nothing is
 * set. Stored values and defaults arrive as Double, and Attr carries the per-field settings.
 */
package com.ixvebex.collections.core.data.model.field.types

import com.ixvebex.collections.R
import com.ixvebex.collections.core.data.model.field.FieldValue
import com.ixvebex.collections.core.data.model.field.TypedFieldValue
import com.ixvebex.collections.core.data.model.field.asBigDecimalOrNull
import com.ixvebex.collections.core.number.formatForDisplay
import java.math.BigDecimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// Number field stores any numerical value.
data object FieldTypeNumber: FieldType(
    labelRes = R.string.field_type_number,
    defaultAttr = Attr()
) {

    const val IDENTIFIER = "NUMBER_ATTR"
    override fun identifier() = IDENTIFIER

    override fun fromRawValue(rawValue: Any?): TypedFieldValue {
        return TypedFieldValue.Number( rawValue.asBigDecimalOrNull() )
    }

    override fun fromFieldValue(fieldValue: FieldValue): TypedFieldValue {
        // BigDecimal.valueOf goes through Double.toString, so 0.1 becomes exactly 0.1 rather than
        // its long binary expansion.
        val bd = fieldValue.valueNumber?.let { BigDecimal.valueOf(it) }
        return TypedFieldValue.Number(bd)
    }

    override fun default(attributes: FieldAttributes): TypedFieldValue {
        // This cast throws ClassCastException if another field type's attributes are passed in.
        val attr = attributes as Attr
        val bd = attr.defaultValue?.let { BigDecimal.valueOf(it) }
        return TypedFieldValue.Number(bd)
    }

    override fun getDisplayValue(fieldValue: FieldValue): String?
        = fieldValue.valueNumber?.formatForDisplay()

    override val isNumberField = true
    override val isSortable = true
    override val supportsFieldValues = true

    /**
     * The serialized type name is IDENTIFIER, so renaming it stops older serialized attributes
     * from matching.
     */
    @Serializable
    @SerialName(IDENTIFIER)
    data class Attr(
        val precision: Int = 0,  // display precision
        val min: Double? = null,
        val max: Double? = null,
        val unit: String? = null,  // $, %, m, etc. not included to value as number
        val defaultValue: Double? = null,
        val unique: Boolean = false
    ): FieldAttributes
}
