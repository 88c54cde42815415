/*
 * Defines the barcode field type as a singleton that builds TypedFieldValue.Barcode values from
 * raw input, stored FieldValue entries or the empty default. Only the raw-input path goes through
 * the sanitizer. Stored valueText is wrapped as it is, so the two paths can treat the same text
 * differently.
 */
package com.ixvebex.collections.core.data.model.field.types

import com.ixvebex.collections.R
import com.ixvebex.collections.core.data.model.field.FieldValue
import com.ixvebex.collections.core.data.model.field.TypedFieldValue
import com.ixvebex.collections.core.validation.BarcodeSanitizer
import com.ixvebex.collections.core.validation.SanitizeMode

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Barcode field — stores the scanned code as a string in valueText.
 *
 * Raw input is cleaned with [BarcodeSanitizer] ([SanitizeMode.SMART]); an empty
 * result is stored as no value.
 */
object FieldTypeBarcode : FieldType(
    R.string.field_type_barcode,
    Attr(),
) {

    /**
     * The same string is both the serial name of Attr and the result of identifier(), so changing
     * it changes both at once.
     */
    const val IDENTIFIER = "BARCODE_ATTR"

    @Serializable
    @SerialName(IDENTIFIER)
    data class Attr(
        val allowManualEntry: Boolean = true,
        val unique: Boolean = true
    ) : FieldAttributes

    // ── Identifier ────────────────────────────────────────────────────────────

    override fun identifier() = IDENTIFIER

    /**
     * Every FieldTypeBarcode counts as equal, and the constant hashCode below keeps hashing
     * consistent with that.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FieldTypeBarcode) return false
        return true
    }

    override fun hashCode(): Int {
        return 2145693271
    }

    override fun toString(): String {
        return "FieldTypeBarcode"
    }

    override val supportsFieldValues: Boolean = true
    override val isSortable: Boolean = true
    override val isNumberField: Boolean = false

    override fun fromRawValue(rawValue: Any?): TypedFieldValue {
        // Non-string input, such as a number, becomes null here and is passed to the sanitizer as
        // null.
        val raw = rawValue as? String
        val barcode = BarcodeSanitizer.sanitize(raw, SanitizeMode.SMART)
            .takeIf { it.isNotEmpty() }
        return TypedFieldValue.Barcode(barcode)
    }

    /**
     * Stored text is wrapped without sanitizing, so blank text stays a value here even though
     * getDisplayValue treats it as nothing.
     */
    override fun fromFieldValue(fieldValue: FieldValue): TypedFieldValue {
        return TypedFieldValue.Barcode(value = fieldValue.valueText)
    }

    override fun default(attributes: FieldAttributes): TypedFieldValue =
        TypedFieldValue.Barcode(value = null)

    /**
     * Blank text such as "  " gives null rather than an empty label.
     */
    override fun getDisplayValue(fieldValue: FieldValue): String? =
        fieldValue.valueText?.takeIf { it.isNotBlank() }
}
