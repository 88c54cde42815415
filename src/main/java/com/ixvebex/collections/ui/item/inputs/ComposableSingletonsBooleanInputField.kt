/*
 * Provides one composable lambda that renders BooleanInputField with a fixed Field and the value
 * true.
 */
package com.ixvebex.collections.ui.item.inputs

import androidx.compose.runtime.Composable

import com.ixvebex.collections.core.data.model.field.Field
import com.ixvebex.collections.core.data.model.field.FieldSpecs
import com.ixvebex.collections.core.data.model.field.types.FieldTypeBoolean

/**
 * FieldTypeBoolean.Attr is built with false while the value passed in is true. The change callback
 * is empty, so a toggle is never reported outside the input and the value it receives stays true.
 */
internal object `ComposableSingletons$BooleanInputFieldKt` {

    /*
     * BooleanInputField with sample data
     */
    internal val booleanInputFieldPreview: @Composable () -> Unit = {
        val previewField = Field(
            "1",
            "col1",
            FieldSpecs(
                "Available",
                FieldTypeBoolean,
                FieldTypeBoolean.Attr(false),
                "",
                false,
                0L
            ),
            "",
            ""
        )
        BooleanInputField(
            previewField,
            true,
            {
            }
        )
    }
}
