/*
 * Describes a numeric, sortable currency field type: raw and stored values become
 * BigDecimal-backed TypedFieldValue.Currency values, new fields start from the Attr default
 * amount, and display uses the field's Attr formatting settings.
 */
package com.ixvebex.collections.core.data.model.field.types

import com.ixvebex.collections.R
import com.ixvebex.collections.core.data.model.field.FieldValue
import com.ixvebex.collections.core.data.model.field.TypedFieldValue
import com.ixvebex.collections.core.data.model.field.asBigDecimalOrNull
import com.ixvebex.collections.core.number.formatCurrency
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

data object FieldTypeCurrency : FieldType(
    labelRes = R.string.field_type_currency,
    defaultAttr = Attr()
) {
    const val IDENTIFIER = "CURRENCY_ATTR"

    override fun identifier() = IDENTIFIER

    override val supportsFieldValues = true

    override val isNumberField = true

    override val isSortable = true

    override fun fromRawValue(rawValue: Any?): TypedFieldValue {
        return TypedFieldValue.Currency(value = rawValue.asBigDecimalOrNull())
    }

    override fun fromFieldValue(fieldValue: FieldValue) =
        TypedFieldValue.Currency(value = fieldValue.valueNumber?.toBigDecimal())

    /**
     * The unchecked cast throws ClassCastException for attributes of another field type; a null
     * defaultValue gives a null amount.
     */
    override fun default(attributes: FieldAttributes): TypedFieldValue {
        return TypedFieldValue.Currency(
            value = (attributes as Attr).defaultValue?.toBigDecimal(),
        )
    }

    /**
     * Returns null when the field has no number; otherwise the code, symbol and precision all come
     * from the field's own Attr.
     */
    override fun getDisplayValue(fieldValue: FieldValue): String? {
        return fieldValue.valueNumber?.formatCurrency(
            currencyCode = (fieldValue.attributes as Attr).currencyCode,
            currencySymbol = (fieldValue.attributes as Attr).currencySymbol,
            precision = (fieldValue.attributes as Attr).precision
        )
    }


    /**
     * With no settings given, Attr formats as USD with symbol $ and 2 decimal places, and it has
     * no default amount.
     */
    @SerialName(IDENTIFIER)
    @Serializable
    data class Attr(
        val currencyCode: String = "USD",
        val currencySymbol: String = "$",
        val precision: Int = 2,
        val defaultValue: Double? = null
    ) : FieldAttributes
}
