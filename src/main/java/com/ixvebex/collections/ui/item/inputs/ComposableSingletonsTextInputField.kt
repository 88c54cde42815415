/*
 * Provides one composable lambda that renders TextInputField with a fixed description Field and
 * value.
 */
package com.ixvebex.collections.ui.item.inputs

import androidx.compose.runtime.Composable

import com.ixvebex.collections.core.data.model.field.Field
import com.ixvebex.collections.core.data.model.field.FieldSpecs
import com.ixvebex.collections.core.data.model.field.types.FieldTypeText

/**
 * FieldTypeText.Attr receives true and the text "Enter description". The value "Sample text" is
 * passed in and the change callback is empty, so edits never reach anything outside the input.
 */
internal object `ComposableSingletons$TextInputFieldKt` {

    /*
     * TextInputField with sample data
     */
    internal val `lambda$1913876829`: @Composable () -> Unit = {
        val previewField = Field(
            "1",
            "col1",
            FieldSpecs(
                "Description",
                FieldTypeText,
                FieldTypeText.Attr(true, "Enter description"),
                isRequired = true,
                createdAt = 0L
            ),
            "",
            ""
        )
        TextInputField(
            previewField,
            "Sample text",
            {
            }
        )
    }
}
