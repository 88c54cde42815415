/*
 * Draws the attribute editor for a dropdown field: a switch for multiple selection, an options
 * header with an add button, and then either an empty-state message or a list of option cards that
 * can be reordered by dragging. It keeps no state of its own. It reads attr and options from the
 * caller and reports each change back through callbacks. Tapping a card pushes an edit-option
 * destination onto the back stack store read from a composition local. Two previews render the
 * list state and the empty state.
 */
package com.ixvebex.collections.ui.field.attributes

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListItemInfo
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.Checklist
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.unit.dp

import com.ixvebex.collections.R
import com.ixvebex.collections.core.components.AppSwitch
import com.ixvebex.collections.core.data.model.field.Dropdown
import com.ixvebex.collections.core.data.model.field.types.FieldAttributes
import com.ixvebex.collections.core.data.model.field.types.FieldTypeDropDown
import com.ixvebex.collections.core.navigation.EditOptionNavKey
import com.ixvebex.collections.core.navigation.NavBackStackStore
import com.ixvebex.collections.core.navigation.LocalNavBackStackStore
import com.ixvebex.collections.core.theme.AppTheme
import com.ixvebex.collections.ui.field.dropdown.DropDownCard

import kotlinx.coroutines.CoroutineScope

import sh.calvin.reorderable.ReorderableItem
import sh.calvin.reorderable.rememberReorderableLazyListState

/**
 * Each drag step rebuilds the order from the options parameter. The caller must therefore pass the
 * reordered list back in, or the next step will start again from the old order.
 */
@Composable
fun DropDownAttributesSection(
    attr: FieldTypeDropDown.Attr,
    onAttributesChange: (FieldAttributes) -> Unit,
    fieldId: String,
    collectionId: String,
    isPro: Boolean,
    onShowRestriction: () -> Unit,
    modifier: Modifier = Modifier,
    // dropdown options management
    options: List<Dropdown> = emptyList(),
    onOptionReorder: (List<Dropdown>) -> Unit = {},
    onOptionDelete: (String) -> Unit = {},
    onCreateOption: () -> Unit = {}
) {
    // This is read here in composable scope because the card click lambdas run later, outside
    // composition, where composition locals cannot be read.
    val store: NavBackStackStore = LocalNavBackStackStore.current

    Column(
        modifier = modifier.fillMaxWidth(),
    ) {
        // allow multiple selection toggle
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The weight lets this text column take all the width the switch leaves. A long
            // description then wraps instead of pushing the switch off the row.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(end = 16.dp)
            ) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = stringResource(R.string.dropdown_allow_multiple),
                        style = MaterialTheme.typography.bodyLarge,
                        color = MaterialTheme.colorScheme.onSurface
                    )

                    // The icon is purely decorative, so its null content description keeps screen
                    // readers from announcing it.
                    Icon(
                        imageVector = Icons.Rounded.Checklist,
                        contentDescription = null,
                        modifier = Modifier.size(18.dp),
                        tint = MaterialTheme.colorScheme.primary
                    )
                }

                Text(
                    text = stringResource(R.string.dropdown_allow_multiple_description),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )

            }
            // The switch shows attr.allowsMultiple, so it moves only when the caller sends back a
            // new attr. If a non-pro user turns it on (it = true, isPro = false), the code calls
            // onShowRestriction and emits no change, so the switch stays off. Turning it off (it =
            // false) always emits the change, whatever isPro is.
            AppSwitch(
                checked = attr.allowsMultiple,
                onCheckedChange = {
                    if (it && !isPro) onShowRestriction()
                    else onAttributesChange(attr.copy(allowsMultiple = it))
                }
            )
        }

        // options header with add button
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(R.string.dropdown_options_label),
                style = MaterialTheme.typography.bodyLarge,
                color = MaterialTheme.colorScheme.onSurface
            )

            // The icon itself is the tap target, which is why it carries a content description.
            // Tapping it only calls onCreateOption and never changes options here.
            Icon(
                imageVector = Icons.Rounded.Add,
                contentDescription = stringResource(R.string.add),
                modifier = Modifier
                    .size(24.dp)
                    .clickable { onCreateOption() },
                tint = MaterialTheme.colorScheme.primary
            )
        }

        // In the empty branch no lazy list or reorder state is created. That state begins fresh
        // once the first option appears.
        if (options.isEmpty()) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(32.dp),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = stringResource(R.string.dropdown_no_options),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        } else {
            val hapticFeedback = LocalHapticFeedback.current
            val lazyListState = rememberLazyListState()
            // The lambda is remembered with options as a key, so each drag step works on the
            // current list rather than a captured stale one. Example: for [A, B, C] with
            // from.index 0 and to.index 2, removeAt(0) leaves [B, C], and add(2, A) gives [B, C,
            // A]. The lazy indices match option indices because the list holds nothing but option
            // items.
            val onMove: suspend CoroutineScope.(LazyListItemInfo, LazyListItemInfo) -> Unit =
                remember(options, hapticFeedback, onOptionReorder) {
                    { from: LazyListItemInfo, to: LazyListItemInfo ->
                        val mutableList = options.toMutableList()

                        val movedItem = mutableList.removeAt(from.index)
                        mutableList.add(to.index, movedItem)

                        // This runs on every step that swaps an item, so a long drag past several
                        // cards gives one pulse per card crossed.
                        hapticFeedback.performHapticFeedback(HapticFeedbackType.LongPress)
                        onOptionReorder(mutableList)
                    }
                }
            // The LazyColumn below must use this same lazyListState. The reorder library reads
            // item positions from it to decide the from and to items.
            val reorderState = rememberReorderableLazyListState(lazyListState, onMove = onMove)

            // With these keys the item-builder lambda stays the same object while its inputs are
            // unchanged, and it is rebuilt whenever any of them changes.
            val content: LazyListScope.() -> Unit = remember(
                options, reorderState, store, fieldId, collectionId, onOptionDelete
            ) {
                {
                    // The option id is both the lazy item key and the ReorderableItem key, and the
                    // two must match for a dragged card to be tracked. LazyColumn rejects
                    // duplicate keys, so option ids must be unique. Deletion passes the caller
                    // only the id of the option the card reports.
                    itemsIndexed(items = options, key = { _, opt -> opt.id }) { _, opt ->
                        ReorderableItem(state = reorderState, key = opt.id) { isDragging ->
                            DropDownCard(
                                option = opt,
                                onOptionClick = {
                                    store.navigate(
                                        EditOptionNavKey(opt.id, fieldId, collectionId)
                                    )
                                },
                                onRemoveClick = {
                                    onOptionDelete(it.id)
                                },
                            )
                        }
                    }
                }
            }

            // dropdown options list
            LazyColumn(
                state = lazyListState,
                modifier = Modifier.heightIn(max = 800.dp),
                content = content
            )
        }
    }
}

/**
 * This preview supplies three options, including one with long text, so the reorderable list
 * branch renders with wrapping.
 */
@PreviewLightDark
@Composable
private fun DropDownAttributesSectionWithOptionsPreview() {
    // AppTheme supplies the MaterialTheme typography and colors that the section reads.
    AppTheme {
        DropDownAttributesSection(
            attr = FieldTypeDropDown.Attr(),
            onAttributesChange = {},
            fieldId = "preview_field_with_options",
            collectionId = "preview_collection_with_options",
            isPro = false,
            onShowRestriction = {},
            options = listOf(
                Dropdown("0", "f", "Option 1", "", null, 0, "", "c"),
                Dropdown("1", "f", "Another Option", "", null, 1, "", "c"),
                Dropdown("2", "f", "A very long option text that might overflow", "", null, 2, "", "c"),
            ),
            onOptionDelete = {},
        )
    }
}


/**
 * This preview relies on the default empty options list, so only the header and the no-options
 * message render.
 */
@PreviewLightDark
@Composable
private fun DropDownAttributesSectionEmptyPreview() {
    AppTheme {
        DropDownAttributesSection(
            attr = FieldTypeDropDown.Attr(),
            onAttributesChange = {},
            fieldId = "preview_field_empty",
            collectionId = "preview_collection_empty",
            isPro = false,
            onShowRestriction = {},
        )
    }
}
