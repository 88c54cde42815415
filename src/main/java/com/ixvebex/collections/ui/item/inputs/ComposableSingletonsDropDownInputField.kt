/*
 * Holds the composables used around the dropdown input: a "Manage" label and a sample rendering of
 * DropDownInputField. The label is typed RowScope.() -> Unit, so it can only be invoked from a
 * slot that supplies a RowScope, such as a Material 3 button's content. Both lambdas are created
 * once with the object and reused on every read.
 */
package com.ixvebex.collections.ui.item.inputs

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.ixvebex.collections.R
import com.ixvebex.collections.core.data.model.field.Dropdown
import com.ixvebex.collections.core.data.model.field.Field
import com.ixvebex.collections.core.data.model.field.FieldSpecs
import com.ixvebex.collections.core.data.model.field.types.FieldTypeDropDown

/**
 * The sample builds three Dropdown options. Their colors are #RRGGBB strings, and their integer
 * arguments run 0, 1, 2. The value passed in, "1", equals the first argument of the Electronics
 * option. The options list is passed by name, while the first three arguments are positional.
 */
internal object `ComposableSingletons$DropDownInputFieldKt` {

    /*
     * "Manage" text button label
     */
    internal val `lambda$1187501509`: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.action_manage),
            style = MaterialTheme.typography.labelLarge
        )
    }

    /*
     * DropDownInputField with sample options
     */
    internal val `lambda$_686945059`: @Composable () -> Unit = {
        val previewField = Field(
            "1",
            "col1",
            FieldSpecs(
                "Category",
                FieldTypeDropDown,
                FieldTypeDropDown.Attr(),
                isRequired = true,
                createdAt = 0L
            ),
            "",
            ""
        )
        val previewOptions = listOf(
            Dropdown(
                "1",
                "field1",
                "Electronics",
                "electronics",
                "#FF5722",
                0,
                "",
                "col1"
            ),
            Dropdown(
                "2",
                "field1",
                "Books",
                "books",
                "#4CAF50",
                1,
                "",
                "col1"
            ),
            Dropdown(
                "3",
                "field1",
                "Clothing",
                "clothing",
                "#2196F3",
                2,
                "",
                "col1"
            )
        )
        DropDownInputField(
            previewField,
            "1",
            {
            },
            options = previewOptions
        )
    }
}
