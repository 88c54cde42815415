/*
 * Holds the save check icon and two previews of SortConfigurationContent. One preview passes five
 * sort fields and the other an empty list, which shows how the screen draws with no fields. Both
 * pass a collection title and a state whose first argument is false. Every callback is a no-op, so
 * tapping, toggling or reordering in a preview changes nothing.
 */
@file:Suppress("ktlint:standard:function-naming")

package com.ixvebex.collections.ui.items.sort

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.ixvebex.collections.R
import com.ixvebex.collections.core.data.model.SortDirection
import com.ixvebex.collections.core.data.model.SortField

/**
 * The content description comes from a string resource, so screen readers announce the save action
 * in the device language.
 */
internal val saveIcon: @Composable () -> Unit = @Composable {
    Icon(
        imageVector = Icons.Rounded.Check,
        contentDescription = stringResource(id = R.string.action_save),
        tint = MaterialTheme.colorScheme.onSurface,
    )
}

internal val sortConfigurationPreview: @Composable () -> Unit = @Composable {
    // The fields are listed with ids 1 to 5; only the first two carry a direction, ASC and DESC,
    // and the other three are NONE.
    val previewState =
        SortItemsUiState(
            false,
            listOf(
                SortField(
                    "1",
                    "Product Name",
                    SortDirection.ASC,
                ),
                SortField(
                    "2",
                    "Price",
                    SortDirection.DESC,
                ),
                SortField(
                    "3",
                    "Category",
                    SortDirection.NONE,
                ),
                SortField(
                    "4",
                    "Date Created",
                    SortDirection.NONE,
                ),
                SortField(
                    "5",
                    "Rating",
                    SortDirection.NONE,
                ),
            ),
        )
    // Seven callbacks follow the title and state, and only the third and fourth take two
    // parameters, which the underscores ignore.
    SortConfigurationContent(
        "My Collection",
        previewState,
        {},
        {},
        { _, _ -> },
        { _, _ -> },
        {},
        {},
        {},
    )
}

internal val emptySortConfigurationPreview: @Composable () -> Unit = @Composable {
    val emptyState =
        SortItemsUiState(
            false,
            emptyList(),
        )
    // Previewing the empty state content
    SortConfigurationContent(
        "Empty Collection",
        emptyState,
        {},
        {},
        { _, _ -> },
        { _, _ -> },
        {},
        {},
        {},
    )
}
