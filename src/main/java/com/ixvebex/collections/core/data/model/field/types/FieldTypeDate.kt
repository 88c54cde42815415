/*
 * Defines the date field type as a singleton that turns raw input and stored field values into
 * TypedFieldValue.Date, which holds the date as a nullable string. It also builds the default
 * value from its Attr and formats the stored date for display.
 */
package com.ixvebex.collections.core.data.model.field.types

import com.ixvebex.collections.R
import com.ixvebex.collections.core.data.model.field.FieldValue
import com.ixvebex.collections.core.data.model.field.TypedFieldValue
import com.ixvebex.collections.core.utils.formatDate

import java.time.Instant

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

data object FieldTypeDate : FieldType(R.string.field_type_date, Attr(defaultNow = false)) {
    override fun identifier() = IDENTIFIER

    override val isSortable: Boolean = true

    override val isNumberField: Boolean = false

    override val supportsFieldValues: Boolean = true

    /**
     * Any raw value that is not a String, including null, becomes a Date with a null value.
     */
    override fun fromRawValue(rawValue: Any?): TypedFieldValue =
        TypedFieldValue.Date(rawValue as? String)

    override fun fromFieldValue(fieldValue: FieldValue): TypedFieldValue =
        TypedFieldValue.Date(fieldValue.valueDate)

    /**
     * The cast assumes the attributes are this type's Attr, so any other FieldAttributes throws
     * ClassCastException. When defaultNow is true, the default is the current time as decimal
     * epoch milliseconds; otherwise it is null.
     */
    override fun default(attributes: FieldAttributes): TypedFieldValue {
        val defaultDate =
            if ((attributes as Attr).defaultNow) Instant.now().toEpochMilli().toString() else null
        return TypedFieldValue.Date(defaultDate)
    }

    override fun getDisplayValue(fieldValue: FieldValue): String? = fieldValue.valueDate.formatDate()

    @Serializable
    @SerialName(IDENTIFIER)
    data class Attr(val defaultNow: Boolean = false) : FieldAttributes

    /**
     * The same constant is returned by identifier() and used as Attr's serial name.
     */
    const val IDENTIFIER = "DATE_ATTR"
}
