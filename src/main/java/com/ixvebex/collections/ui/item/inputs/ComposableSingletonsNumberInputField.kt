/*
 * Provides one composable lambda that renders NumberInputField with a fixed weight Field and
 * number state.
 */
package com.ixvebex.collections.ui.item.inputs

import androidx.compose.runtime.Composable

import com.ixvebex.collections.core.data.model.field.Field
import com.ixvebex.collections.core.data.model.field.FieldSpecs
import com.ixvebex.collections.core.data.model.field.types.FieldTypeNumber
import com.ixvebex.collections.ui.field.NumberFieldUiState

import java.math.BigDecimal

/**
 * FieldTypeNumber.Attr gets 2, 0.0, 100.0 and "kg" as positional arguments. The state pairs the
 * text "15.5" with BigDecimal("15.5"), so the shown text and the parsed value agree, and 15.5 lies
 * between 0.0 and 100.0.
 */
internal object `ComposableSingletons$NumberInputFieldKt` {

    /*
     * NumberInputField with sample data
     */
    internal val `lambda$_1534245539`: @Composable () -> Unit = {
        val previewField = Field(
            "1",
            "col1",
            FieldSpecs(
                "Weight",
                FieldTypeNumber,
                FieldTypeNumber.Attr(2, 0.0, 100.0, "kg"),
                isRequired = true,
                createdAt = 0L
            ),
            "",
            ""
        )
        val previewState = NumberFieldUiState("15.5", BigDecimal("15.5"))
        NumberInputField(
            previewField,
            previewState,
            {
            }
        )
    }
}
