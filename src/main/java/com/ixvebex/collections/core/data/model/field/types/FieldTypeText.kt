/*
 * Converts text fields between raw input, the stored valueText and TypedFieldValue.Text, fills new
 * values from the Attr default text, and hides blank text from display. identifier() and the
 * serial name of Attr share IDENTIFIER.
 */
package com.ixvebex.collections.core.data.model.field.types

import com.ixvebex.collections.R
import com.ixvebex.collections.core.data.model.field.FieldValue
import com.ixvebex.collections.core.data.model.field.TypedFieldValue
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

data object FieldTypeText : FieldType(
    labelRes = R.string.field_type_text,
    defaultAttr = Attr(),
) {
    override val supportsFieldValues: Boolean = true

    override val isNumberField: Boolean = false

    override val isSortable: Boolean = true

    override fun identifier(): String = IDENTIFIER

    /**
     * The safe cast turns any raw value that is not a String, such as a number, into a Text with a
     * null value instead of throwing.
     */
    override fun fromRawValue(rawValue: Any?): TypedFieldValue =
        TypedFieldValue.Text(rawValue as? String)

    override fun fromFieldValue(fieldValue: FieldValue): TypedFieldValue =
        TypedFieldValue.Text(fieldValue.valueText)

    /**
     * The unchecked cast throws ClassCastException if another field type's attributes are passed,
     * so callers must supply this type's Attr.
     */
    override fun default(attributes: FieldAttributes): TypedFieldValue {
        val attr = attributes as Attr
        return TypedFieldValue.Text(value = attr.defaultText)
    }

    override fun getDisplayValue(fieldValue: FieldValue): String? {
        // Whitespace-only text such as "   " is treated like null, so it displays as absent.
        return fieldValue.valueText?.takeIf { it.isNotBlank() }
    }

    @Serializable
    @SerialName(IDENTIFIER)
    data class Attr(
        val multiline: Boolean = false,
        val defaultText: String? = null,
        val unique: Boolean = false
    ) : FieldAttributes

    const val IDENTIFIER: String = "TEXT_ATTR"

}
