/*
 * Holds the quick field item preview and the content of the new-field button. The preview stacks
 * one QuickFieldItem for a currency field above AddCustomFieldButton in a Column, with click
 * handlers that do nothing.
 */
package com.ixvebex.collections.ui.field

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ixvebex.collections.R
import com.ixvebex.collections.core.data.model.field.FieldSpecs
import com.ixvebex.collections.core.data.model.field.types.FieldTypeCurrency

internal object ComposableSingletonsQuickFieldItem {

    internal val quickFieldItemPreview: @Composable () -> Unit = @Composable {
        Column {
            val previewField = FieldSpecs(
                name = "Purchase Price",
                fieldType = FieldTypeCurrency,
                fieldAttr = FieldTypeCurrency.Attr()
            )
            QuickFieldItem(
                field = previewField,
                onAddClick = {}
            )
            AddCustomFieldButton(
                onAddClick = {}
            )
        }
    }

    /**
     * Typed as a RowScope extension, so it can be passed where Row content is expected, such as a
     * button's content slot. The icon has a null description because the text beside it already
     * states the action.
     */
    internal val newFieldButtonContent: @Composable RowScope.() -> Unit = @Composable {
        Icon(
            imageVector = Icons.Rounded.Add,
            contentDescription = null
        )
        // The 8.dp gap separates the plus icon from the label.
        Spacer(Modifier.width(8.dp))
        Text(stringResource(R.string.new_field))
    }
}
