/*
 * Describes a text-backed colour field type: raw and stored values both become
 * TypedFieldValue.Color from their text, new fields start empty, and the display shows the stored
 * text unless it is blank.
 */
package com.ixvebex.collections.core.data.model.field.types

import com.ixvebex.collections.R
import com.ixvebex.collections.core.data.model.field.FieldValue
import com.ixvebex.collections.core.data.model.field.TypedFieldValue
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

data object FieldTypeColor : FieldType(labelRes = R.string.color, defaultAttr = Attr()) {
    const val IDENTIFIER = "COLOR_ATTR"

    override val supportsFieldValues = true

    override fun identifier() = IDENTIFIER

    override val isNumberField = false

    override val isSortable = false

    /**
     * A raw value that is null or not a String gives a colour with a null value rather than
     * failing.
     */
    override fun fromRawValue(rawValue: Any?) =
        TypedFieldValue.Color(value = (rawValue as? String?))


    override fun fromFieldValue(fieldValue: FieldValue) =
        TypedFieldValue.Color(value = fieldValue.valueText)

    override fun default(attributes: FieldAttributes): TypedFieldValue {
        return TypedFieldValue.Color(value = null)
    }

    override fun getDisplayValue(fieldValue: FieldValue): String? {
        // Blank text, such as only spaces, returns null, so nothing is displayed.
        if (fieldValue.valueText.isNullOrBlank()) return null
        return fieldValue.valueText
    }

    @SerialName(value = IDENTIFIER)
    @Serializable
    class Attr : FieldAttributes
}
