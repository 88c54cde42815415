package com.ixvebex.collections.core.validation

import com.ixvebex.collections.core.data.model.field.Field
import com.ixvebex.collections.core.data.model.field.types.FieldTypeCurrency
import com.ixvebex.collections.core.data.model.field.types.FieldTypeNumber
import com.ixvebex.collections.core.data.model.field.types.FieldTypeQuantity
import com.ixvebex.collections.core.number.NumberParser
import com.ixvebex.collections.core.number.NumberValidator
import java.math.BigDecimal
import java.util.Locale

object NumberFieldInputProcessor {

    /**
     * Returns the effective precision (scale) for a field, taking into account
     * both the defined 'precision' attribute and the decimal places of its 'step'.
     * The effective precision is the greater of the two.
     */
    fun getEffectivePrecision(field: Field): Int {
        val attrs = field.fieldSpecs.fieldAttributes
        return when (attrs) {
            is FieldTypeQuantity.Attr -> {
                // Example: precision 1 with step 0.25 gives an effective precision of 2.
                val decimalPlacesFromStep = getDecimalPlaces(attrs.step)
                maxOf(attrs.precision, decimalPlacesFromStep)
            }
            is FieldTypeNumber.Attr -> attrs.precision
            is FieldTypeCurrency.Attr -> attrs.precision
            else -> 0
        }
    }

    private fun getDecimalPlaces(d: Double): Int {
        // Double.toString renders whole steps as "5.0", so dropping ".0" makes them count as 0
        // decimals, while 0.25 counts as 2.
        val s = d.toString().removeSuffix(".0")
        val idx = s.indexOf('.')
        return if (idx == -1) 0 else s.length - idx - 1
    }

    /**
     * End-to-end processing of user text input based on the field's specs:
     * - Apply live numeric masking (keeps partial states like "12." and caps decimals)
     * - Parse to BigDecimal (locale-aware)
     * - Validate (masking first, then parsed value)
     *
     * Returns normalized text for re-seeding the view state, the parsed value (if any),
     * and the first validation error if any.
     */
    fun evaluate(
        field: Field,
        rawText: String,
        locale: Locale = Locale.getDefault()
    ): EvaluationResult {
        val effectivePrecision = getEffectivePrecision(field)
        // Only Number fields accept a minus sign; Currency and Quantity input is masked as
        // non-negative.
        val allowNegatives = field.fieldSpecs.fieldAttributes is FieldTypeNumber.Attr

        // 1) Mask while typing / pasting (operate on raw text)
        val masked = NumberParser.mask(rawText, effectivePrecision, allowNegatives, locale)

        // 2) Parse masked → BigDecimal (+ structured error)
        val mode = when (field.fieldSpecs.fieldAttributes) {
            is FieldTypeNumber.Attr   -> NumberParser.Mode.Decimal
            is FieldTypeCurrency.Attr -> NumberParser.Mode.Currency
            is FieldTypeQuantity.Attr -> NumberParser.Mode.Decimal
            else -> NumberParser.Mode.Decimal
        }
        // The parse error is discarded. Reported errors come from NumberValidator, which checks
        // the value only if the masked text passes and parsing produced a value.
        val (value, _) = NumberParser.parse(masked, mode, locale)

        // 3) Validate (masked text + numeric value)
        val validationError = NumberValidator.validateText(field, masked)
            ?: value?.let { NumberValidator.validate(field, it) }

        return EvaluationResult(
            text = masked,
            value = value,
            error = validationError
        )
    }

    /**
     * Increments a quantity value based on step, min, and max attributes.
     * If the field is not a quantity, returns the current value as a string.
     */
    fun increment(field: Field, currentValue: BigDecimal?): String {
        // Non-quantity fields echo the value without trailing-zero stripping, or "" when it is
        // null.
        val attrs = field.fieldSpecs.fieldAttributes as? FieldTypeQuantity.Attr
            ?: return currentValue?.toPlainString() ?: ""

        // With no current value counting starts at min, so the first press gives min + step, e.g.
        // min 0, step 1 gives 1.
        val start = currentValue ?: BigDecimal.valueOf(attrs.min)
        val stepBd = BigDecimal.valueOf(attrs.step)
        var nextValue = start.add(stepBd)

        // Only the upper bound is clamped, and a null max leaves it open.
        if (attrs.max != null) {
            val maxBd = BigDecimal.valueOf(attrs.max)
            if (nextValue > maxBd) {
                nextValue = maxBd
            }
        }

        // Normalize trailing zeros to keep output clean
        return nextValue.stripTrailingZeros().toPlainString()
    }

    /**
     * Decrements a quantity value based on step and min attributes.
     * If the field is not a quantity, returns the current value as a string.
     * Decrementing below min returns an empty string.
     */
    fun decrement(field: Field, currentValue: BigDecimal?): String {
        val attrs = field.fieldSpecs.fieldAttributes as? FieldTypeQuantity.Attr
            ?: return currentValue?.toPlainString() ?: ""

        // With no current value, min - step falls below min for a positive step, so the result is
        // "".
        val start = currentValue ?: BigDecimal.valueOf(attrs.min) // Consistent fallback
        val stepBd = BigDecimal.valueOf(attrs.step)
        val minBd = BigDecimal.valueOf(attrs.min)

        val nextValue = start.subtract(stepBd)

        // Landing exactly on min is allowed; anything lower clears the field instead of clamping.
        if (nextValue < minBd) {
            return ""
        }

        // stripTrailingZeros turns 10 into 1E+1 and toPlainString prints it as "10"; 2.50 becomes
        // "2.5".
        return nextValue.stripTrailingZeros().toPlainString()
    }

    data class EvaluationResult(
        val text: String,                 // Text safe to re-seed the edittext (already masked)
        val value: BigDecimal?,           // Parsed numeric value (null while incomplete / invalid)
        val error: NumberValidator.ValidationError? // Non-null if validation failed
    )
}
