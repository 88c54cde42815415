/*
 * Three input masks that differ only in the arguments they pass to NumberParser.mask; the currency
 * and integer masks drop any minus sign, and the integer mask's precision of zero strips every
 * non-digit.
 */
package com.ixvebex.collections.core.number

import java.util.Locale

object NumberInput {
    fun maskDecimal(text: String, precision: Int, allowNegative: Boolean, locale: Locale = Locale.getDefault()): String =
        NumberParser.mask(text, precision, allowNegative, locale)

    fun maskCurrency(text: String, precision: Int, locale: Locale = Locale.getDefault()): String =
        NumberParser.mask(text, precision, allowNegative = false, locale)

    fun maskInteger(text: String, locale: Locale = Locale.getDefault()): String =
        NumberParser.mask(text, precision = 0, allowNegative = false, locale)
}
