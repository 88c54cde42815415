/*
 * Defines the boolean field type as a singleton that maps raw input, stored FieldValue entries and
 * attribute defaults to TypedFieldValue.Bool. Raw input goes through asBooleanOrNull, while stored
 * values are read from valueBool. The default comes from the attributes, and display text is a
 * localized yes or no.
 */
package com.ixvebex.collections.core.data.model.field.types

import com.ixvebex.collections.R
import com.ixvebex.collections.core.data.model.field.asBooleanOrNull
import com.ixvebex.collections.core.data.model.field.FieldValue
import com.ixvebex.collections.core.data.model.field.TypedFieldValue
import com.ixvebex.collections.core.utils.getString

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Simple boolean / checkbox field type. */
object FieldTypeBoolean : FieldType(
    R.string.field_type_boolean,
    Attr(),
) {
    /**
     * Used both as the serial name of Attr and as the result of identifier().
     */
    const val IDENTIFIER = "BOOLEAN_ATTR"

    @Serializable
    @SerialName(IDENTIFIER)
    data class Attr(
        val defaultValue: Boolean = false
    ) : FieldAttributes

    // ── Identifier ────────────────────────────────────────────────────────────

    override fun identifier() = IDENTIFIER

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FieldTypeBoolean) return false
        return true
    }

    override fun hashCode(): Int {
        return -1750978049
    }

    override fun toString(): String {
        return "FieldTypeBoolean"
    }

    override val supportsFieldValues: Boolean = true
    override val isSortable: Boolean = true
    override val isNumberField: Boolean = false

    /**
     * An unreadable value stays a null Bool rather than becoming false.
     */
    override fun fromRawValue(rawValue: Any?): TypedFieldValue =
        TypedFieldValue.Bool(rawValue.asBooleanOrNull())

    override fun fromFieldValue(fieldValue: FieldValue): TypedFieldValue =
        TypedFieldValue.Bool(fieldValue.valueBool)

    /**
     * The unchecked cast throws ClassCastException if attributes of another field type are passed
     * in.
     */
    override fun default(attributes: FieldAttributes): TypedFieldValue =
        TypedFieldValue.Bool((attributes as Attr).defaultValue)

    /**
     * Both null and false display as "no"; only true shows "yes".
     */
    override fun getDisplayValue(fieldValue: FieldValue): String {
        return if (fieldValue.valueBool == true) getString(R.string.value_yes) else getString(R.string.value_no)
    }
}
