/*
 * Keeps composable lambdas for the quick actions section. These are a preview that feeds
 * QuickActionsSectionContent three suggested field specs, plus spacer and title lambdas typed as
 * LazyItemScope extensions. Those extension lambdas can be passed directly as item content in a
 * lazy list, because lazy item blocks run with a LazyItemScope receiver.
 */
package com.ixvebex.collections.ui.field

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ixvebex.collections.R
import com.ixvebex.collections.core.data.model.field.FieldSpecs
import com.ixvebex.collections.core.data.model.field.types.FieldTypeCurrency
import com.ixvebex.collections.core.data.model.field.types.FieldTypeDropDown
import com.ixvebex.collections.core.data.model.field.types.FieldTypeText

internal object ComposableSingletonsQuickActionsSection {

    internal val quickActionsPreview: @Composable () -> Unit = @Composable {
        // The suggestions use named arguments, so the other FieldSpecs parameters keep their
        // defaults; they cover the currency, dropdown and text types, and the text one passes true
        // as its first Attr argument.
        val previewSuggestions = listOf(
            FieldSpecs(
                name = "Purchase Price",
                fieldType = FieldTypeCurrency,
                fieldAttr = FieldTypeCurrency.Attr()
            ),
            FieldSpecs(
                name = "Condition",
                fieldType = FieldTypeDropDown,
                fieldAttr = FieldTypeDropDown.Attr()
            ),
            FieldSpecs(
                name = "Notes",
                fieldType = FieldTypeText,
                fieldAttr = FieldTypeText.Attr(true)
            )
        )

        // The empty callbacks mean that adding a suggested or custom field does nothing in the
        // preview.
        QuickActionsSectionContent(
            suggestions = previewSuggestions,
            onAddSuggested = {},
            onAddCustom = {}
        )
    }

    /**
     * The 8.dp spacer and the 16.dp spacer below give the list two gap sizes.
     */
    internal val smallSpacer: @Composable LazyItemScope.() -> Unit = @Composable {
        Spacer(modifier = Modifier.height(8.dp))
    }

    /**
     * The 8.dp bottom padding matches the small spacer, which keeps the gap between the title and
     * the first suggestion consistent.
     */
    internal val suggestedFieldsTitle: @Composable LazyItemScope.() -> Unit = @Composable {
        Text(
            text = stringResource(R.string.suggested_fields),
            modifier = Modifier.padding(bottom = 8.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.titleMedium
        )
    }

    internal val largeSpacer: @Composable LazyItemScope.() -> Unit = @Composable {
        Spacer(modifier = Modifier.height(16.dp))
    }
}
