/*
 * Holds reusable composable lambdas for the filter screen: text labels and a check icon, each
 * reading its string resource when composed. Each value is built once, when the object is first
 * used, and is then shared, so callers pass the same lambda instance every time. Entries typed
 * with a RowScope receiver can only be invoked inside a RowScope slot. The last entry renders
 * FilterFieldCard with a sample field for a preview.
 */
package com.ixvebex.collections.ui.filter

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.ixvebex.collections.R
import com.ixvebex.collections.core.data.model.field.Field
import com.ixvebex.collections.core.data.model.field.FieldSpecs
import com.ixvebex.collections.core.data.model.field.types.FieldTypeBoolean
import com.ixvebex.collections.core.data.model.field.types.FieldTypeCurrency

internal object ComposableSingletonsFilterScreenKt {
    /**
     * Uses the same clear_all string as clearAllOptionsText, but the two stay separate values.
     */
    internal val clearAllFiltersText: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.clear_all))
        Unit
    }

    /**
     * The save string serves as the content description, which gives the check icon an accessible
     * label.
     */
    internal val saveIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Rounded.Check,
            contentDescription = stringResource(R.string.action_save)
        )
        Unit
    }

    internal val yesText: @Composable () -> Unit = {
        Text(stringResource(R.string.value_yes))
        Unit
    }

    internal val noText: @Composable () -> Unit = {
        Text(stringResource(R.string.value_no))
        Unit
    }

    internal val minLabel: @Composable () -> Unit = {
        Text(stringResource(R.string.filter_number_min))
        Unit
    }

    internal val maxLabel: @Composable () -> Unit = {
        Text(stringResource(R.string.filter_number_max))
        Unit
    }

    internal val selectAllOptionsText: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.action_select_all))
        Unit
    }

    internal val clearAllOptionsText: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.clear_all))
        Unit
    }

    internal val todayText: @Composable () -> Unit = {
        Text(stringResource(R.string.filter_date_today))
        Unit
    }

    internal val thisWeekText: @Composable () -> Unit = {
        Text(stringResource(R.string.filter_date_this_week))
        Unit
    }

    internal val thisMonthText: @Composable () -> Unit = {
        Text(stringResource(R.string.filter_date_this_month))
        Unit
    }

    /**
     * Builds a sample Field from the strings "1" and "1", a FieldSpecs and two empty strings. It
     * then shows FilterFieldCard with an empty list, null and a callback that does nothing.
     */
    internal val filterFieldCardPreview: @Composable () -> Unit = {
        val sampleField = Field(
            "1",
            "1",
            FieldSpecs(
                "Sample Boolean Field",
                FieldTypeCurrency,
                FieldTypeBoolean.Attr()
            ),
            "",
            "")

        FilterFieldCard(
            sampleField,
            emptyList(),
            null,
            { },
        )
        Unit
    }
}
