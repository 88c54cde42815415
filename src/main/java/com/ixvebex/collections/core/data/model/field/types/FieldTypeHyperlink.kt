/*
 * Defines the hyperlink field type. Raw values and stored FieldValue rows both become text values,
 * and the default comes from Attr.defaultText. Blank text has no display value. Before storage,
 * text is trimmed, empty text becomes null, and an https scheme is added when none is present.
 */
package com.ixvebex.collections.core.data.model.field.types

import com.ixvebex.collections.R
import com.ixvebex.collections.core.data.model.field.FieldValue
import com.ixvebex.collections.core.data.model.field.TypedFieldValue
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * FieldTypeHyperlink represents a field that stores hyperlinks.
 * 
 * Configuration options:
 * - defaultText: optional default hyperlink URL for the field
 */
data object FieldTypeHyperlink: FieldType(
    labelRes = R.string.field_type_hyperlink,
    defaultAttr = Attr()
) {
    /**
     * IDENTIFIER is both what identifier() returns and Attr's serial name, so changing it changes
     * how stored attributes are read back.
     */
    const val IDENTIFIER = "HYPERLINK_ATTR"

    /**
     * Attributes for hyperlink fields.
     * 
     * @property defaultText optional default hyperlink URL
     */
    @Serializable
    @SerialName(IDENTIFIER)
    data class Attr(
        val defaultText: String? = null
    ): FieldAttributes

    override val supportsFieldValues: Boolean = true

    override fun identifier(): String = IDENTIFIER

    override val isNumberField: Boolean = false

    override val isSortable: Boolean = true

    override fun fromRawValue(rawValue: Any?): TypedFieldValue {
        // Any non-String raw value, including null, yields an empty text value rather than an
        // error.
        return TypedFieldValue.Text(rawValue as? String)
    }

    override fun fromFieldValue(fieldValue: FieldValue): TypedFieldValue {
        return TypedFieldValue.Text(fieldValue.valueText)
    }

    override fun default(attributes: FieldAttributes): TypedFieldValue {
        // Throws ClassCastException when given another type's attributes.
        val attrs = attributes as Attr
        return TypedFieldValue.Text(attrs.defaultText)
    }

    override fun getDisplayValue(fieldValue: FieldValue): String? {
        return fieldValue.valueText?.takeIf { it.isNotBlank() }
    }

    override fun normalizeForStorage(valueText: String?): String? {
        val normalized = valueText
            ?.trim()
            ?.takeIf { it.isNotEmpty() }
            ?: return null

        // Prepend https:// when the text has no URI scheme
        val hasScheme = Regex("""^[a-zA-Z][a-zA-Z0-9+.-]*:""").containsMatchIn(normalized)
        return if (hasScheme) normalized else "https://$normalized"
    }
}
