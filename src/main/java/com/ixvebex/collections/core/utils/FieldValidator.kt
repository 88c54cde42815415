/*
 * FieldValidator checks one value against a field's specs and returns null when it passes or an
 * Error holding a string resource id plus format arguments. validateField first applies a generic
 * required check, then dispatches on the field type to a private helper; barcode, boolean, color,
 * image and hyperlink fields get no further checks. Number, currency, quantity and rating values
 * are delegated to NumberValidator and NumberParser, whose errors are copied into this Error type.
 * Text uniqueness relies on the caller supplying the other stored values, and no state is kept
 * between calls.
 */
package com.ixvebex.collections.core.utils

import androidx.annotation.StringRes
import com.ixvebex.collections.R
import com.ixvebex.collections.core.data.model.field.Field
import com.ixvebex.collections.core.data.model.field.types.FieldTypeBarcode
import com.ixvebex.collections.core.data.model.field.types.FieldTypeBoolean
import com.ixvebex.collections.core.data.model.field.types.FieldTypeColor
import com.ixvebex.collections.core.data.model.field.types.FieldTypeCurrency
import com.ixvebex.collections.core.data.model.field.types.FieldTypeDate
import com.ixvebex.collections.core.data.model.field.types.FieldTypeDropDown
import com.ixvebex.collections.core.data.model.field.types.FieldTypeHyperlink
import com.ixvebex.collections.core.data.model.field.types.FieldTypeImage
import com.ixvebex.collections.core.data.model.field.types.FieldTypeNumber
import com.ixvebex.collections.core.data.model.field.types.FieldTypeQuantity
import com.ixvebex.collections.core.data.model.field.types.FieldTypeRating
import com.ixvebex.collections.core.data.model.field.types.FieldTypeText

object FieldValidator {
    /**
     * Error is the only subtype, so success is expressed by returning null rather than by a result
     * object.
     */
    sealed class ValidationResult {
        /**
         * args are the format arguments for messageRes and default to none.
         */
        data class Error(
            @StringRes val messageRes: Int,
            val args: List<Any> = emptyList()
        ) : ValidationResult()
    }

    /**
     * Validate a field value.
     */
    fun validateField(
        field: Field,
        value: Any?,
        existingValues: List<String> = emptyList()
    ): ValidationResult? {

        // Boş kontrolü (required alanlar için)
        if (field.fieldSpecs.required && (value == null || (value is String && value.isBlank()))) {
            // A value fails here when it is null or a String that is blank, so "  " on a required
            // field gives the required error; non-String values such as an empty List pass through
            // to the type-specific checks.
            return ValidationResult.Error(R.string.field_error_required)
        }

        // Tip-spesifik validasyon
        return when (field.fieldSpecs.fieldType) {
            is FieldTypeText -> validateTextField(field, value, existingValues)
            is FieldTypeNumber -> validateNumberLikeField(field, value)
            is FieldTypeCurrency -> validateNumberLikeField(field, value)
            is FieldTypeDate -> validateDateField(field, value)
            is FieldTypeQuantity -> validateNumberLikeField(field, value)
            is FieldTypeRating -> validateNumberLikeField(field, value)
            is FieldTypeDropDown -> validateDropDownField(field, value)
            is FieldTypeBarcode -> null // Barcode için özel validasyon yok
            is FieldTypeBoolean -> null // Boolean her zaman geçerli
            is FieldTypeColor -> null // Renk için özel validasyon yok
            is FieldTypeImage -> null // Görsel için özel validasyon yok
            is FieldTypeHyperlink -> null
        }
    }

    private fun validateTextField(
        field: Field,
        value: Any?,
        existingValues: List<String> = emptyList()
    ): ValidationResult? {
        // Without text attributes, or when the value is not a String, no text rule applies and the
        // value is accepted.
        val attr = field.fieldSpecs.fieldAttributes as? FieldTypeText.Attr ?: return null
        val textValue = value as? String ?: return null

        // The match is exact and case-sensitive, and an empty string is never flagged.
        // existingValues must not include the record's own current value, or saving it unchanged
        // would report a duplicate.
        if (attr.unique && textValue.isNotEmpty() && existingValues.contains(textValue)) {
            return ValidationResult.Error(R.string.field_error_value_not_unique)
        }
        return null
    }

    private fun validateNumberLikeField(field: Field, value: Any?): ValidationResult? {
        // Null is accepted because required fields were already rejected in validateField.
        if (value == null) return null

        // String değer ise NumberParser ile parse et ve validasyon yap
        if (value is String) {
            // An empty string means no value; a whitespace-only string is not empty and still goes
            // to the format check.
            if (value.isEmpty()) return null

            // Önce formatı kontrol et
            val formatValidation = com.ixvebex.collections.core.number.NumberValidator.validateText(field, value)
            // Format errors are returned before parsing, so parse is only reached with text that
            // validateText accepted.
            if (formatValidation != null) {
                return ValidationResult.Error(formatValidation.messageRes, formatValidation.args)
            }

            // Sonra sayısal değeri kontrol et
            val mode = when (field.fieldSpecs.fieldType) {
                is FieldTypeCurrency -> com.ixvebex.collections.core.number.NumberParser.Mode.Currency
                else -> com.ixvebex.collections.core.number.NumberParser.Mode.Decimal // Para birimi dışındaki tüm tipler için decimal
            }

            // Only the first component of the parse result, the decimal, is used; the default
            // locale decides which separators are read.
            val (decimal) = com.ixvebex.collections.core.number.NumberParser.parse(value, mode, java.util.Locale.getDefault())
            val error = com.ixvebex.collections.core.number.NumberValidator.validate(field, decimal)
            return if (error != null) {
                ValidationResult.Error(error.messageRes, error.args)
            } else {
                null
            }
        }

        // Direkt sayısal değer ise
        if (value is Double || value is java.math.BigDecimal || value is Long || value is Int) {
            // Each numeric type is turned into BigDecimal so that NumberValidator sees one type.
            // For a Double, valueOf uses its string form, so 0.1 becomes exactly 0.1. A value of
            // any other type, such as a Float, skips this block and gets the type's invalid-value
            // error, with rating reusing the number message.
            val bigValue = when (value) {
                is java.math.BigDecimal -> value
                is Double -> java.math.BigDecimal.valueOf(value)
                is Long -> java.math.BigDecimal.valueOf(value)
                is Int -> java.math.BigDecimal.valueOf(value.toLong())
                else -> return null
            }

            val error = com.ixvebex.collections.core.number.NumberValidator.validate(field, bigValue)
            return if (error != null) {
                ValidationResult.Error(error.messageRes, error.args)
            } else {
                null
            }
        }

        // Desteklenmeyen tip
        return when (field.fieldSpecs.fieldType) {
            is FieldTypeQuantity -> ValidationResult.Error(com.ixvebex.collections.core.number.NumberValidator.ValidationError.InvalidQuantity.messageRes, com.ixvebex.collections.core.number.NumberValidator.ValidationError.InvalidQuantity.args)
            is FieldTypeCurrency -> ValidationResult.Error(com.ixvebex.collections.core.number.NumberValidator.ValidationError.InvalidCurrency.messageRes, com.ixvebex.collections.core.number.NumberValidator.ValidationError.InvalidCurrency.args)
            is FieldTypeNumber -> ValidationResult.Error(com.ixvebex.collections.core.number.NumberValidator.ValidationError.InvalidNumber.messageRes, com.ixvebex.collections.core.number.NumberValidator.ValidationError.InvalidNumber.args)
            is FieldTypeRating -> ValidationResult.Error(com.ixvebex.collections.core.number.NumberValidator.ValidationError.InvalidNumber.messageRes, com.ixvebex.collections.core.number.NumberValidator.ValidationError.InvalidNumber.args)
            else -> null
        }
    }

    private fun validateDateField(field: Field, value: Any?): ValidationResult? {
        // The safe cast makes a non-String value null, so a required date given, say, a Long still
        // fails as required.
        val dateValue = value as? String

        // Required tarih alanı metin olarak boş olamaz
        if (field.fieldSpecs.required && dateValue.isNullOrEmpty()) {
            return ValidationResult.Error(R.string.field_error_required)
        }
        return null
    }

    private fun validateDropDownField(field: Field, value: Any?): ValidationResult? {
        // Without dropdown attributes even the required check is skipped.
        field.fieldSpecs.fieldAttributes as? FieldTypeDropDown.Attr ?: return null

        // Boş değer kontrolü
        val isEmpty = when (value) {
            // Any value that is not a String or a List counts as empty, and so does an empty List,
            // which validateField's blank check does not catch.
            null -> true
            is String -> value.isEmpty()
            is List<*> -> value.isEmpty()
            else -> true
        }

        if (field.fieldSpecs.required && isEmpty) {
            return ValidationResult.Error(R.string.field_error_required)
        }

        return null
    }
}
