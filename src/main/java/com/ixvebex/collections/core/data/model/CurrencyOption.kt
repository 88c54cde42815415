/*
 * One currency choice: its code, symbol, display name and associated Locale.
 */
package com.ixvebex.collections.core.data.model

import java.util.Locale

data class CurrencyOption(
    val code: String,
    val symbol: String,
    val displayName: String,
    val locale: Locale
)
