package com.ixvebex.collections.core.data.model.field.types

import com.ixvebex.collections.R
import com.ixvebex.collections.core.data.model.field.FieldValue
import com.ixvebex.collections.core.data.model.field.TypedFieldValue
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * FieldTypeImage represents an image field.
 * 
 * Configuration options:
 * - maxSizeMb: maximum size in megabytes
 * - aspectRatio: optional aspect ratio
 */
data object FieldTypeImage: FieldType(
    labelRes = R.string.image,
    defaultAttr = Attr()
) {
    /**
     * Also the serial name of Attr; changing it stops stored attributes from decoding.
     */
    const val IDENTIFIER = "IMAGE_ATTR"

    /**
     * Attributes for image fields.
     * 
     * @property maxSizeMb maximum size in megabytes
     * @property aspectRatio optional aspect ratio
     */
    @Serializable
    @SerialName(IDENTIFIER)
    data class Attr(
        val maxSizeMb: Int = 10,
        val aspectRatio: String? = null
    ): FieldAttributes

    // Image fields do not support FieldValue
    override val supportsFieldValues: Boolean = false

    /**
     * The returned identifier matches the serial name used for Attr.
     */
    override fun identifier(): String = IDENTIFIER

    override val isNumberField: Boolean = false

    /**
     * No stored value exists to sort by, since fromFieldValue always returns empty text.
     */
    override val isSortable: Boolean = false

    override fun fromRawValue(rawValue: Any?): TypedFieldValue {
        // Image fields ignore raw values, return empty
        return TypedFieldValue.Text(null)
    }

    override fun fromFieldValue(fieldValue: FieldValue): TypedFieldValue {
        // Image fields do not use FieldValue rows, return empty
        return TypedFieldValue.Text(null)
    }

    override fun default(attributes: FieldAttributes): TypedFieldValue {
        // Image fields do not use default values, return empty
        return TypedFieldValue.Text(null)
    }

    /**
     * Always null, so image fields never show text for a stored row.
     */
    override fun getDisplayValue(fieldValue: FieldValue): String? = null
}
