/*
 * Provides one composable lambda that renders DateInputField for a required date Field.
 */
package com.ixvebex.collections.ui.item.inputs

import androidx.compose.runtime.Composable

import com.ixvebex.collections.core.data.model.field.Field
import com.ixvebex.collections.core.data.model.field.FieldSpecs
import com.ixvebex.collections.core.data.model.field.types.FieldTypeDate

/**
 * The value is System.currentTimeMillis() converted to a decimal string, so DateInputField
 * receives epoch milliseconds as text. The value is read again each time the lambda body runs and
 * is not remembered, so successive renders can show different instants.
 */
internal object `ComposableSingletons$DateInputFieldKt` {

    /*
     * DateInputField with the current time as sample value
     */
    internal val `lambda$_1418293251`: @Composable () -> Unit = {
        val previewField = Field(
            "1",
            "col1",
            FieldSpecs(
                "Date Created",
                FieldTypeDate,
                FieldTypeDate.Attr(true),
                isRequired = true,
                createdAt = 0L
            ),
            "",
            ""
        )
        val previewValue = System.currentTimeMillis().toString()
        DateInputField(
            previewField,
            previewValue,
            {
            }
        )
    }
}
