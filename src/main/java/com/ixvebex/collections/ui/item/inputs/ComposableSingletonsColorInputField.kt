/*
 * Supplies the fixed composables the color input needs: a "#RRGGBB" placeholder text, a rounded
 * close icon labelled with R.string.clear, and a sample rendering of ColorInputField. Each lambda
 * is created once with its object and reused. Resources are looked up only when a lambda runs
 * inside composition.
 */
package com.ixvebex.collections.ui.item.inputs

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.ixvebex.collections.R
import com.ixvebex.collections.core.data.model.field.Field
import com.ixvebex.collections.core.data.model.field.FieldSpecs
import com.ixvebex.collections.core.data.model.field.types.FieldTypeColor

/**
 * The sample value "#FF5722" has the same seven-character form the hint shows: a hash followed by
 * six hex digits. FieldTypeColor.Attr() takes no arguments, so every attribute keeps its default.
 * The empty change callback leaves the value fixed.
 */
internal object `ComposableSingletons$ColorInputFieldKt` {

    /*
     * Hex color format hint
     */
    internal val `lambda$_1930692070`: @Composable () -> Unit = {
        Text(
            text = "#RRGGBB"
        )
    }

    /*
     * Clear icon
     */
    internal val `lambda$266449337`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Rounded.Close,
            contentDescription = stringResource(R.string.clear)
        )
    }

    /*
     * ColorInputField with sample data
     */
    internal val `lambda$_630024103`: @Composable () -> Unit = {
        val field = Field(
            "1",
            "col1",
            FieldSpecs(
                "Color",
                FieldTypeColor,
                FieldTypeColor.Attr(),
                "",
                true,
                0L
            ),
            "",
            ""
        )
        ColorInputField(
            field,
            "#FF5722",
            {
            }
        )
    }
}
