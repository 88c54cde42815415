/*
 * Checks a numeric field's input against the rules of its field type and returns a ValidationError
 * (a string resource plus format arguments), or null when the input passes. validateText works on
 * raw text: it picks a NumberParser mode from the field's attribute type and maps parser errors to
 * validation errors. validate works on an already parsed BigDecimal and dispatches to a range
 * check for that type. Both check the required flag first, and both accept blank or null input
 * when the field is optional.
 */
package com.ixvebex.collections.core.number

import com.ixvebex.collections.R
import com.ixvebex.collections.core.data.model.field.Field
import com.ixvebex.collections.core.data.model.field.types.FieldTypeCurrency
import com.ixvebex.collections.core.data.model.field.types.FieldTypeNumber
import com.ixvebex.collections.core.data.model.field.types.FieldTypeQuantity
import java.math.BigDecimal

object NumberValidator {

    /**
     * args holds the format arguments for messageRes; BigDecimal bounds are turned into Double
     * before they are stored here.
     */
    sealed class ValidationError(
        val messageRes: Int,
        val args: List<Any> = emptyList()
    ) {
        object Required : ValidationError(R.string.field_error_required)
        object InvalidNumber : ValidationError(R.string.field_error_invalid_number)
        object InvalidCurrency : ValidationError(R.string.field_error_invalid_currency)
        object InvalidQuantity : ValidationError(R.string.field_error_invalid_quantity)
        object NumberOverflow : ValidationError(R.string.field_error_number_overflow)
        data class TooManyDigits(val maxDigits: Int) :
            ValidationError(R.string.field_error_too_many_digits, listOf(maxDigits))
        data class NumberMin(val min: BigDecimal) :
            ValidationError(R.string.field_error_number_min, listOf(min.toDouble()))
        data class NumberMax(val max: BigDecimal) :
            ValidationError(R.string.field_error_number_max, listOf(max.toDouble()))
        data class QuantityStep(val step: Double) :
            ValidationError(R.string.field_error_quantity_step, listOf(step))
        data class QuantityMin(val min: Double) :
            ValidationError(R.string.field_error_quantity_min, listOf(min))
        data class QuantityMax(val max: Double) :
            ValidationError(R.string.field_error_quantity_max, listOf(max))
    }

    fun validate(
        field: Field,
        value: BigDecimal?
    ): ValidationError? {
        // A null value fails only when the field is required; otherwise it is accepted before any
        // type check runs.
        if (field.fieldSpecs.required && value == null) {
            return ValidationError.Required
        }
        if (value == null) return null

        // Attribute types other than these three have no range rules, so any non-null value
        // passes.
        return when (val attrs = field.fieldSpecs.fieldAttributes) {
            is FieldTypeNumber.Attr -> validateNumber(value, attrs)
            is FieldTypeCurrency.Attr -> validateCurrency(value, attrs)
            is FieldTypeQuantity.Attr -> validateQuantity(value, attrs)
            else -> null
        }
    }

    fun validateText(
        field: Field,
        text: String
    ): ValidationError? {
        if (field.fieldSpecs.required && text.isBlank()) {
            return ValidationError.Required
        }
        if (text.isBlank()) return null

        val mode = when (field.fieldSpecs.fieldAttributes) {
            is FieldTypeNumber.Attr -> NumberParser.Mode.Decimal
            is FieldTypeCurrency.Attr -> NumberParser.Mode.Currency
            is FieldTypeQuantity.Attr -> NumberParser.Mode.Decimal
            else -> NumberParser.Mode.Decimal
        }

        // component2 is the parse result's error part; the parsed number is discarded, so this
        // method only reports whether the text is acceptable.
        return when (val error = NumberParser.parse(text, mode).component2()) {
            null -> null
            is NumberParser.Error.Invalid -> when (mode) {
                NumberParser.Mode.Decimal -> ValidationError.InvalidNumber
                NumberParser.Mode.Currency -> ValidationError.InvalidCurrency
                NumberParser.Mode.Integer -> ValidationError.InvalidQuantity
            }
            is NumberParser.Error.MustBeWhole -> ValidationError.InvalidQuantity
            is NumberParser.Error.TooManyDigits -> ValidationError.TooManyDigits(error.max)
            is NumberParser.Error.TooLarge -> ValidationError.NumberOverflow
        }
    }

    private fun validateNumber(
        value: BigDecimal,
        attrs: FieldTypeNumber.Attr
    ): ValidationError? {
        // compareTo ignores scale, so 1.0 and 1.00 count as equal bounds; for example, with min
        // 0.5 a value of 0.25 returns NumberMin(0.5).
        attrs.min?.let {
            if (value.compareTo(java.math.BigDecimal.valueOf(it)) < 0) {
                return ValidationError.NumberMin(java.math.BigDecimal.valueOf(it))
            }
        }
        attrs.max?.let {
            if (value.compareTo(java.math.BigDecimal.valueOf(it)) > 0) {
                return ValidationError.NumberMax(java.math.BigDecimal.valueOf(it))
            }
        }
        return null
    }

    private fun validateCurrency(
        value: BigDecimal,
        attrs: FieldTypeCurrency.Attr
    ): ValidationError? {
        // Negative amounts fail as NumberMin(0), and zero passes.
        if (value.compareTo(java.math.BigDecimal.ZERO) < 0) {
            return ValidationError.NumberMin(java.math.BigDecimal.ZERO)
        }
        return null
    }

    private fun validateQuantity(
        value: BigDecimal,
        attrs: FieldTypeQuantity.Attr
    ): ValidationError? {
        // toLong drops the fraction toward zero before the comparison, so 2.9 becomes 2.0 and
        // fails a min of 3.0, while -0.5 becomes 0.0.
        val quantity = value.toLong().toDouble()
        // min is non-nullable here and is always checked, but max is optional.
        if (quantity < attrs.min) {
            return ValidationError.QuantityMin(attrs.min)
        }
        attrs.max?.let {
            if (quantity > it) {
                return ValidationError.QuantityMax(it)
            }
        }
        return null
    }
}
