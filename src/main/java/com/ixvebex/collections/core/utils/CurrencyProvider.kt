/*
 * Builds the currency list by asking every available locale for its currency, keeping one entry
 * per ISO code and sorting the result by display name.
 */
package com.ixvebex.collections.core.utils

import com.ixvebex.collections.core.data.model.CurrencyOption
import java.util.Currency
import java.util.Locale

object CurrencyProvider {

    /**
     * Lists all ISO 4217 currencies available on the device.
     */
    fun getAllCurrencies(): List<CurrencyOption> {
        val uniqueCodes = mutableSetOf<String>()
        val currencies = mutableListOf<CurrencyOption>()

        for (locale in Locale.getAvailableLocales()) {
            try {
                // Locales with no country make getInstance throw, which the catch skips; a null
                // result is skipped as well.
                val currency = Currency.getInstance(locale) ?: continue
                // The first locale seen for a code wins, so its symbol and name are rendered in
                // that locale's language, not the user's.
                if (uniqueCodes.add(currency.currencyCode)) {
                    currencies.add(
                        CurrencyOption(
                            code = currency.currencyCode,
                            symbol = currency.getSymbol(locale),
                            displayName = currency.getDisplayName(locale),
                            locale = locale
                        )
                    )
                }
            } catch (_: Exception) {
                // Some locales may not map to valid currencies
            }
        }

        return currencies.sortedBy { it.displayName }
    }

}
