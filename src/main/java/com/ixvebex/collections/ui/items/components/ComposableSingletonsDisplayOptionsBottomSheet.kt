/*
 * Supplies small composable labels for a display-options sheet, plus four previews of
 * DisplayOptionsContent. Each label reads one string resource and shows it in a Text, so its
 * wording comes from resources and follows the device locale. The previews differ only in the
 * ItemsViewType they pass; every other argument is the same fixed sample, and all six callbacks
 * are empty, so tapping in a preview changes nothing.
 */
@file:Suppress("TestFunctionName")

package com.ixvebex.collections.ui.items.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import com.ixvebex.collections.R
import com.ixvebex.collections.core.data.model.ItemsViewType
import com.ixvebex.collections.core.data.model.field.types.FieldTypeText
import com.ixvebex.collections.core.data.repositories.GridConfig
import com.ixvebex.collections.ui.items.VisibleFieldInfo

@Composable
internal fun ViewTypeListLabel() {
    Text(text = stringResource(R.string.view_type_list))
}

@Composable
internal fun ViewTypeGridLabel() {
    Text(text = stringResource(R.string.grid))
}

@Composable
internal fun ViewTypeThumbnailLabel() {
    Text(text = stringResource(R.string.view_type_thumbnail))
}

@Composable
internal fun ViewTypeTableLabel() {
    Text(text = stringResource(R.string.view_type_table))
}

@Composable
internal fun AspectRatioSquareLabel() {
    Text(text = stringResource(R.string.square))
}

@Composable
internal fun AspectRatioPortraitLabel() {
    Text(text = stringResource(R.string.portrait))
}

@Composable
internal fun AspectRatioLandscapeLabel() {
    Text(text = stringResource(R.string.landscape))
}

/**
 * Declared on RowScope, so it can only be called inside a Row-scoped content lambda, such as a
 * Material3 button's content slot; titleSmall replaces the inherited text style.
 */
@Composable
internal fun RowScope.ManageButtonContent() {
    Text(
    text = stringResource(R.string.action_manage),
    style = MaterialTheme.typography.titleSmall
  )
}

@Preview
@Composable
internal fun DisplayOptionsContentListPreview() {
    // Sample arguments: the aspect ratio as the string "SQUARE", a default GridConfig, two text
    // fields with ids "1" and "2", both flags false, and no-op callbacks.
    DisplayOptionsContent(ItemsViewType.LIST,
    "SQUARE", GridConfig(),
        listOf<VisibleFieldInfo>(
        VisibleFieldInfo("1", "Name", FieldTypeText),
        VisibleFieldInfo("2", "Description", FieldTypeText)
    ),
    false,
    false,
    {
       },
    {
       },
    {
       },
    {
       },
    {
       },
    {
       }
  )
}

@Preview
@Composable
internal fun DisplayOptionsContentGridPreview() {
    // Same sample as the list preview, with only the view type set to GRID.
    DisplayOptionsContent(ItemsViewType.GRID,
    "SQUARE", GridConfig(),
        listOf<VisibleFieldInfo>(
        VisibleFieldInfo("1", "Name", FieldTypeText),
        VisibleFieldInfo("2", "Description", FieldTypeText)
    ),
    false,
    false,
    {
       },
    {
       },
    {
       },
    {
       },
    {
       },
    {
       }
  )
}

@Preview
@Composable
internal fun DisplayOptionsContentThumbnailPreview() {
    // Same sample again, rendered with the THUMBNAIL view type.
    DisplayOptionsContent(ItemsViewType.THUMBNAIL,
    "SQUARE", GridConfig(),
        listOf<VisibleFieldInfo>(
        VisibleFieldInfo("1", "Name", FieldTypeText),
        VisibleFieldInfo("2", "Description", FieldTypeText)
    ),
    false,
    false,
    {
       },
    {
       },
    {
       },
    {
       },
    {
       },
    {
       }
  )
}

@Preview
@Composable
internal fun DisplayOptionsContentTablePreview() {
    // Same sample again, rendered with the TABLE view type.
    DisplayOptionsContent(ItemsViewType.TABLE,
    "SQUARE", GridConfig(),
        listOf<VisibleFieldInfo>(
        VisibleFieldInfo("1", "Name", FieldTypeText),
        VisibleFieldInfo("2", "Description", FieldTypeText)
    ),
    false,
    false,
    {
       },
    {
       },
    {
       },
    {
       },
    {
       },
    {
       }
  )
}
