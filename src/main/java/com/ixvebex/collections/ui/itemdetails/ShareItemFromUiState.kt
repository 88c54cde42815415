/*
 * Shares an item with the field values that getVisibleFieldValues returns for the UI state,
 * passing the image paths and optional image URL on to shareItem.
 */
package com.ixvebex.collections.ui.itemdetails

import android.content.Context

import com.ixvebex.collections.core.data.model.Item
import com.ixvebex.collections.core.data.model.field.FieldValue
import com.ixvebex.collections.core.utils.shareItem

internal suspend fun shareItemFromUiState(
    context: Context,
    item: Item,
    uiState: ItemDetailsUiState,
    imagePaths: List<String>,
    imageUrl: String?,
) {
    val fieldValues: List<FieldValue> = getVisibleFieldValues(uiState)
    shareItem(context, item, fieldValues, imagePaths, imageUrl)
}
