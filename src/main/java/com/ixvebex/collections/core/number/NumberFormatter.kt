package com.ixvebex.collections.core.number

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale

/**
 * Number / BigDecimal / currency formatting.
 */
object NumberFormatter {

    /**
     * Format a [BigDecimal] to a [Locale]-aware, precision-controlled string.
     * Uses HALF_UP rounding.
     *
     * @param value      the value to format
     * @param precision  fraction digits (0 = integer)
     * @param useGrouping  insert thousand-separators
     * @param showTrailingZeros  pad to full [precision] width
     */
    fun format(
        value: BigDecimal,
        precision: Int,
        locale: Locale = Locale.getDefault(),
        useGrouping: Boolean = false,
        showTrailingZeros: Boolean = false
    ): String {
        // A new instance is made on every call, so the non-thread-safe DecimalFormat is never
        // shared.
        val fmt = DecimalFormat.getInstance(locale) as DecimalFormat
        fmt.maximumFractionDigits = precision
        // A minimum of 0 drops trailing zeros: 1.50 at precision 2 gives "1.5".
        fmt.minimumFractionDigits = if (showTrailingZeros) precision else 0
        fmt.isGroupingUsed = useGrouping
        // HALF_UP on an exact BigDecimal: 2.345 at precision 2 gives "2.35".
        fmt.roundingMode = RoundingMode.HALF_UP
        return fmt.format(value)
    }

    /** Display formatting — no grouping, Locale-aware. */
    fun formatForDisplay(
        value: BigDecimal,
        precision: Int,
        locale: Locale = Locale.getDefault(),
        showTrailingZeros: Boolean = false
    ): String = format(value, precision, locale, useGrouping = false, showTrailingZeros = showTrailingZeros)

    /**
     * Format a [BigDecimal] as a currency string for the given ISO 4217 currency.
     *
     * Uses [Locale] for digit-grouping and decimal symbols. Optionally overrides
     * the currency sign via [currencySymbol]. Falls back to plain decimal formatting on error.
     *
     * @param value          the amount to format
     * @param currencySymbol optional currency display symbol — leave empty to use the currency's default
     * @param currencyCode   ISO 4217 currency code
     * @param precision      number of fraction digits
     * @param locale         Locale for digit grouping and decimal separator (default: system default)
     */
    fun formatCurrencyWithSymbol(
        value: BigDecimal,
        currencySymbol: String,
        currencyCode: String,
        precision: Int,
        locale: Locale = Locale.getDefault()
    ): String {
        return try {
            // An unknown code throws here and falls through to the plain fallback below.
            val currency = Currency.getInstance(currencyCode)
            
            // Start with Locale-appropriate format (grouping, decimal separators)
            val fmt = NumberFormat.getCurrencyInstance(locale) as DecimalFormat
            
            // setCurrency resets the fraction digits and the currency symbol to the currency's
            // defaults. Precision and the symbol override must therefore come after it.
            fmt.currency = currency
            
            // Control precision
            fmt.maximumFractionDigits = precision
            // Min equal to max always pads: 5 at precision 2 gives "5.00".
            fmt.minimumFractionDigits = precision
            fmt.roundingMode = RoundingMode.HALF_UP
            
            // If a custom symbol is provided, override it; otherwise keep the default
            val symbols = fmt.decimalFormatSymbols
            if (currencySymbol.isNotEmpty()) {
                symbols.currencySymbol = currencySymbol
            }
            fmt.decimalFormatSymbols = symbols

            fmt.format(value)
            
        } catch (e: Exception) {
            e.printStackTrace()
            // The fallback has no grouping and no locale symbol placement. It always puts the
            // symbol in front and keeps the padding.
            currencySymbol + format(value, precision, locale, useGrouping = false, showTrailingZeros = true)
        }
    }
}
