package com.ixvebex.collections.core.number

import java.math.BigDecimal
import java.util.Locale

/**
 * BigDecimal.valueOf goes through Double.toString, so 0.1 formats as "0.1" and not as its binary
 * expansion. Trailing zeros are dropped, and rounding is to at most 10 fraction digits.
 */
fun Double.formatForDisplay(precision: Int = 10, locale: Locale = Locale.getDefault()): String =
    NumberFormatter.format(BigDecimal.valueOf(this), precision, locale, useGrouping = false, showTrailingZeros = false)

fun Int.formatForDisplay(): String = toString()
fun Long.formatForDisplay(): String = toString()

/**
 * String masking for live numeric input: keeps digits and a single [decimal]
 * separator, limits fraction digits to [precision], optionally keeps a leading
 * minus sign and truncates to [maxLength].
 */
fun String.maskNumber(precision: Int, decimal: Char = '.', allowNegative: Boolean = false, maxLength: Int? = null): String {
    if (isEmpty()) return this
    // A minus sign counts only at index 0 and only when allowed. Anywhere else it is stripped by
    // the filter below.
    val isNegative = allowNegative && startsWith('-')
    val inputStr = if (isNegative) drop(1) else this
    val filtered = if (precision == 0) {
        // With precision 0 the separator is removed as well, so "1.5" becomes "15".
        inputStr.replace(Regex("[^\\d]"), "")
    } else {
        val base = inputStr.replace(Regex("[^\\d$decimal]"), "")
        val first = base.indexOf(decimal)
        val sanitized = if (first != -1) {
            // Keeps the first separator and drops later ones: "1.2.3" becomes "1.23".
            val before = base.take(first + 1)
            val after = base.drop(first + 1).replace(decimal.toString(), "")
            before + after
        } else {
            base
        }
        // Cuts off without rounding: precision 2 turns "1.2345" into "1.23".
        if (first != -1 && sanitized.length > first + 1 + precision) {
            sanitized.take(first + 1 + precision)
        } else sanitized
    }
    // maxLength does not count the minus sign. The cut can leave a trailing separator.
    val limited = if (maxLength != null && filtered.length > maxLength) filtered.take(maxLength) else filtered
    return if (isNegative) "-$limited" else limited
}

/** Format a Double as currency with symbol (convenience extension). */
fun Double.formatCurrency(currencyCode: String, currencySymbol: String, precision: Int, locale: Locale = Locale.getDefault()): String =
    NumberFormatter.formatCurrencyWithSymbol(BigDecimal.valueOf(this), currencySymbol, currencyCode, precision, locale)
