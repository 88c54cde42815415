/*
 * Holds reusable composable lambdas for the fields screen: button labels, dialog title and message
 * texts, an add icon, a list header item and a preview. Each is a val in a singleton object, so it
 * is created once and every reference returns the same lambda instance rather than a new one per
 * call site. The receiver types decide where each fits: RowScope lambdas suit button content, the
 * LazyItemScope one suits a lazy list item, and the plain ones suit dialog slots or icon
 * parameters.
 */
package com.ixvebex.collections.ui.fields

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.ixvebex.collections.R
import com.ixvebex.collections.core.data.model.field.Field
import com.ixvebex.collections.core.data.model.field.FieldSpecs
import com.ixvebex.collections.core.data.model.field.types.FieldTypeText

object FieldsScreenComposableSingletons {
    /**
     * Uses the platform's own cancel string, so the label follows the device language without an
     * app resource.
     */
    val cancelButtonText: @Composable RowScope.() -> Unit = {
        Text(stringResource(android.R.string.cancel))
    }

    val confirmButtonText: @Composable RowScope.() -> Unit = {
        Text(stringResource(android.R.string.ok))
    }

    /**
     * Builds a fixed FieldsUiState with two text fields in one collection and hands it to
     * CollectionSettingsContent with empty callbacks, so the layout can be shown without a view
     * model. The two-argument lambda matches the one callback that takes two values.
     */
    val preview: @Composable () -> Unit = {
        val previewUiState = FieldsUiState(
            fields = listOf(
                Field(
                    "1",
                    "collection1",
                    FieldSpecs(
                        "Name",
                        FieldTypeText,
                        FieldTypeText.Attr(),
                        "name",
                        true,
                        0L,
                    ),
                    "",
                    "{}",
                ),

                Field(
                    "2",
                    "collection1",
                    FieldSpecs(
                        "Description",
                        FieldTypeText,
                        FieldTypeText.Attr(),
                        "description",
                        false,
                        1L,
                    ),
                    "",
                    "{}",
                ),
            ),
        )

        CollectionSettingsContent(
            "My Collection",
            previewUiState,
            { },
            { },
            { },
            { _, _ -> },
            { },
            { },
            { },
            { },
            { },
            { },
            {},
        )
    }

    /**
     * Unlike confirmButtonText, this reads the app's own resource rather than the platform one.
     */
    val okButtonText: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.action_ok))
    }

    /**
     * The LazyItemScope receiver lets this be passed directly as a lazy list item's content.
     */
    val fieldsDescriptionItem: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = stringResource(R.string.collection_fields_description),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)
        )
    }

    val fieldsExplanationTitle: @Composable () -> Unit = {
        Text(text = stringResource(R.string.fields_explanation_title))
    }

    val fieldsExplanationMessage: @Composable () -> Unit = {
        Text(text = stringResource(R.string.fields_explanation_message))
    }

    /**
     * The content description gives accessibility services a spoken label for the icon.
     */
    val addIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Rounded.Add,
            contentDescription = stringResource(R.string.add),
        )
    }

    val deleteConfirmationTitle: @Composable () -> Unit = {
        Text(text = stringResource(R.string.field_delete_confirmation_title))
    }

    val deleteConfirmationMessage: @Composable () -> Unit = {
        Text(text = stringResource(R.string.field_delete_confirmation_message))
    }
}
