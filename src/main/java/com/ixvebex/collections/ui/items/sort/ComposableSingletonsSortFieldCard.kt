/*
 * Holds composable lambdas as top-level values: a drag handle icon tinted with the theme's outline
 * color, and two previews that draw SortFieldCard inside PreviewReorderableScope, so no live
 * reorderable list is needed. The previews differ in sort direction, DESC versus ASC, and in the
 * boolean passed second, false for Date Created and true for Category. Their click lambdas do
 * nothing.
 */
@file:Suppress("ktlint:standard:function-naming")

package com.ixvebex.collections.ui.items.sort

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.DragIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.ixvebex.collections.R
import com.ixvebex.collections.core.data.model.SortDirection
import com.ixvebex.collections.core.data.model.SortField

/**
 * A top-level val is initialized once and captures nothing, so the same lambda instance is reused
 * wherever the icon is placed.
 */
internal val dragHandleIcon: @Composable () -> Unit = @Composable {
    Icon(
        imageVector = Icons.Rounded.DragIndicator,
        contentDescription = stringResource(id = R.string.drag_handle),
        tint = MaterialTheme.colorScheme.outline,
    )
}

internal val dateCreatedSortFieldCardPreview: @Composable () -> Unit = @Composable {
    PreviewReorderableScope.SortFieldCard(
        SortField(
            "3",
            "Date Created",
            SortDirection.DESC,
        ),
        false,
        {},
    )
}

internal val categorySortFieldCardPreview: @Composable () -> Unit = @Composable {
    PreviewReorderableScope.SortFieldCard(
        SortField(
            "4",
            "Category",
            SortDirection.ASC,
        ),
        true,
        {},
    )
}
