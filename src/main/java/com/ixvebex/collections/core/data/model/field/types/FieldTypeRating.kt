/*
 * Converts rating fields between raw input, the stored number in FieldValue and
 * TypedFieldValue.Rating, and formats them for display. The max and step attributes are serialized
 * with the type but are not used by these conversions.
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

/**
 * Rating field: a numeric grade.
 *
 * Stored as an optional [BigDecimal]; null means "not rated yet".
 */
data object FieldTypeRating
    : FieldType(
    labelRes = R.string.field_type_rating,
    defaultAttr = Attr()
) {
    override val supportsFieldValues: Boolean = true

    override fun identifier(): String = IDENTIFIER

    override val isNumberField: Boolean = true

    override val isSortable: Boolean = true

    // Whatever asBigDecimalOrNull returns, including null, is wrapped as is, with no clamping to
    // Attr.max and no rounding to Attr.step.
    override fun fromRawValue(rawValue: Any?): TypedFieldValue =
        TypedFieldValue.Rating(rawValue.asBigDecimalOrNull())

    // A null valueNumber stays null, so a field with no stored number reads back as unrated.
    override fun fromFieldValue(fieldValue: FieldValue): TypedFieldValue {
        return TypedFieldValue.Rating(fieldValue.valueNumber?.let { BigDecimal.valueOf(it) })
    }

    // The attributes are ignored, so a new rating always starts unrated whatever max or step say.
    override fun default(attributes: FieldAttributes): TypedFieldValue =
        TypedFieldValue.Rating(value = null)

    // Returns null for an unrated field so callers can show nothing; a present number is rendered
    // by formatForDisplay.
    override fun getDisplayValue(fieldValue: FieldValue): String? {
        val value = fieldValue.valueNumber
        return if (value == null) {
            null
        } else {
            value.formatForDisplay()
        }
    }

    // The SerialName reuses IDENTIFIER, so changing that constant also changes the serialized type
    // name of these attributes.
    @Serializable
    @SerialName(IDENTIFIER)
    data class Attr(
        val max: Int = 5,
        val step: Double = 1.0
    ) : FieldAttributes

    const val IDENTIFIER: String = "RATING_ATTR"

}
