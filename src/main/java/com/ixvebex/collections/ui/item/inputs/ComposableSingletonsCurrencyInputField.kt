/*
 * Provides one composable lambda that renders CurrencyInputField with a fixed price Field and
 * number state.
 */
package com.ixvebex.collections.ui.item.inputs

import androidx.compose.runtime.Composable

import com.ixvebex.collections.core.data.model.field.Field
import com.ixvebex.collections.core.data.model.field.FieldSpecs
import com.ixvebex.collections.core.data.model.field.types.FieldTypeCurrency
import com.ixvebex.collections.ui.field.NumberFieldUiState

import java.math.BigDecimal

/**
 * NumberFieldUiState carries both the text "29.99" and BigDecimal("29.99"). Building the
 * BigDecimal from a string keeps it at exactly 29.99 with scale 2, where a double literal would
 * carry binary rounding. The currency Attr gets "USD", "$" and 2, and isRequired is true.
 */
internal object `ComposableSingletons$CurrencyInputFieldKt` {

    /*
     * CurrencyInputField with sample data
     */
    internal val `lambda$1805666525`: @Composable () -> Unit = {
        val previewField = Field(
            "1",
            "col1",
            FieldSpecs(
                "Price",
                FieldTypeCurrency,
                FieldTypeCurrency.Attr("USD", "$", 2),
                isRequired = true,
                createdAt = 0L
            ),
            "",
            ""
        )
        val previewState = NumberFieldUiState("29.99", BigDecimal("29.99"))
        CurrencyInputField(
            previewField,
            previewState,
            {
            }
        )
    }
}
