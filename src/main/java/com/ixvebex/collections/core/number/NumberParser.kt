/*
 * Turns typed text into a BigDecimal plus a typed error, and masks text as it is typed. parse
 * replaces the locale's decimal separator with a dot and builds a BigDecimal. Integer mode then
 * checks for a whole number in Long range, while Decimal and Currency share a digit-count and
 * Double-range check. The result pair never holds both a value and an error, and empty text gives
 * both as null.
 */
package com.ixvebex.collections.core.number

import java.math.BigDecimal
import java.text.DecimalFormatSymbols
import java.util.Locale

object NumberParser {

    enum class Mode { Decimal, Currency, Integer }

    data class ParseResult(
        val text: String,
        val value: BigDecimal?,
        val error: Error?
    )

    sealed class Error {
        object TooLarge : Error()
        data class TooManyDigits(val max: Int) : Error()
        object MustBeWhole : Error()
        object Invalid : Error()
    }

    fun parse(
        text: String,
        mode: Mode,
        locale: Locale = Locale.getDefault(),
        maxDigits: Int = 17
    ): Pair<BigDecimal?, Error?> {
        if (text.isEmpty()) return null to null

        val sep = DecimalFormatSymbols.getInstance(locale).decimalSeparator
        // A grouping character or a sign other than a minus makes BigDecimal throw, which gives
        // Invalid.
        val normalized = text.replace(sep, '.')
        val big = try { BigDecimal(normalized) } catch (e: NumberFormatException) {
            return null to Error.Invalid
        }

        return when (mode) {
            Mode.Integer -> validateInteger(big)
            Mode.Decimal, Mode.Currency -> validateDecimal(big, normalized, maxDigits)
        }
    }

    private fun validateDecimal(big: BigDecimal, text: String, maxDigits: Int): Pair<BigDecimal?, Error?> {
        // "0012.50" gives "1250": leading zeros are dropped, but trailing ones count toward
        // maxDigits.
        val digitsOnly = text.replace(Regex("[^0-9]"), "").trimStart('0')
        if (digitsOnly.length > maxDigits) return null to Error.TooManyDigits(maxDigits)
        return try {
            if (big.toDouble().isInfinite() || big.toDouble().isNaN()) null to Error.TooLarge
            else big to null
        } catch (e: Exception) { null to Error.TooLarge }
    }

    private fun validateInteger(big: BigDecimal): Pair<BigDecimal?, Error?> {
        // "5.0" has scale 1, so it is rejected even though its value is whole.
        if (big.scale() > 0) return null to Error.MustBeWhole
        return try { big.longValueExact(); big to null }
        catch (e: ArithmeticException) { null to Error.TooLarge }
    }

    fun mask(
        input: String, precision: Int, allowNegative: Boolean, locale: Locale
    ): String {
        if (input.isEmpty()) return input
        val sep = DecimalFormatSymbols.getInstance(locale).decimalSeparator
        // No maxLength is passed, so the masked text is never truncated.
        return input.maskNumber(precision, sep, allowNegative)
    }
}
