package com.ixvebex.collections.ui.field

import java.math.BigDecimal

/** What a number, quantity or currency input shows ([text]) and the number parsed from it ([value]). */
data class NumberFieldUiState(
    val text: String = "",
    val value: BigDecimal? = null,
)
