/*
 * Supplies the step button icons and a sample rendering of QuantityInputField. The decrease and
 * increase icons are the rounded Remove and Add glyphs. Their descriptions are the literal texts
 * "Decrease" and "Increase". Each lambda is built once with the object and reused.
 */
package com.ixvebex.collections.ui.item.inputs

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.Remove
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import com.ixvebex.collections.core.data.model.field.Field
import com.ixvebex.collections.core.data.model.field.FieldSpecs
import com.ixvebex.collections.core.data.model.field.types.FieldTypeQuantity
import com.ixvebex.collections.ui.field.NumberFieldUiState

import java.math.BigDecimal

/**
 * The sample Attr is set by name: minValue 0.0, maxValue 100.0, step 1.0 and sideNote "pcs". The
 * state pairs "5" with BigDecimal("5"), a value inside that range. QuantityInputField receives
 * three empty callbacks, so no change made through it reaches anything outside the input.
 */
internal object `ComposableSingletons$QuantityInputFieldKt` {

    /*
     * Decrease icon
     */
    internal val `lambda$668499981`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Rounded.Remove,
            contentDescription = "Decrease"
        )
    }

    /*
     * Increase icon
     */
    internal val `lambda$_1747030332`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Rounded.Add,
            contentDescription = "Increase"
        )
    }

    /*
     * QuantityInputField with sample data
     */
    internal val `lambda$_205327331`: @Composable () -> Unit = {
        val previewField = Field(
            "1",
            "col1",
            FieldSpecs(
                "Quantity",
                FieldTypeQuantity,
                FieldTypeQuantity.Attr(
                    minValue = 0.0,
                    maxValue = 100.0,
                    step = 1.0,
                    sideNote = "pcs"
                ),
                isRequired = true,
                createdAt = 0L
            ),
            "",
            ""
        )
        val previewState = NumberFieldUiState("5", BigDecimal("5"))
        QuantityInputField(
            previewField,
            previewState,
            {
            },
            {
            },
            {
            }
        )
    }
}
