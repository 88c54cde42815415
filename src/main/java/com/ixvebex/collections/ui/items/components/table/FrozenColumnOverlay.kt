/*
 * Draws the pinned first column of an item table as a fixed-width overlay, using the first entry
 * of visibleFields as that column. A sticky header shows the field's label, and each item gets one
 * clickable row holding its value for that field. Scroll position comes from the caller's
 * LazyListState. Each item's selection and active flag set its row's background and opacity, and
 * clicks and long clicks report the item id upward.
 */
package com.ixvebex.collections.ui.items.components.table

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.ixvebex.collections.core.data.model.ItemWithFieldValues
import com.ixvebex.collections.ui.items.VisibleFieldInfo

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun FrozenColumnOverlay(
    items: List<ItemWithFieldValues>,
    frozenColumnWidth: Int,
    listState: LazyListState,
    onItemClick: (String) -> Unit,
    onItemLongClick: (String) -> Unit,
    selectedItemIds: Set<String>,
    visibleFields: List<VisibleFieldInfo>,
    modifier: Modifier = Modifier,
    getImageUrl: (String) -> String = { "" }
) {
    // Get the frozen column field info (first visible field)
    val frozenFieldInfo = visibleFields.firstOrNull()

    // The Int width is used directly as dp, so 120 gives a 120.dp column that fills the available
    // height.
    Box(
        modifier = modifier
            .width(frozenColumnWidth.dp)
            .fillMaxHeight(),
        contentAlignment = Alignment.TopStart
    ) {
        // Opaque surface behind the frozen column
        Surface(
            modifier = Modifier.fillMaxHeight(),
            color = MaterialTheme.colorScheme.surface
        ) {
            // The sticky header is itself an entry of this list, so item rows start at index 1 in
            // listState.
            LazyColumn(
                state = listState
            ) {
                // Sticky header with column name
                stickyHeader {
                    // An opaque surfaceVariant background keeps rows that scroll under the sticky
                    // header from showing through.
                    Box(
                        modifier = Modifier
                            .width(frozenColumnWidth.dp)
                            .background(MaterialTheme.colorScheme.surfaceVariant)
                    ) {
                        // With no visible fields the header shows an empty label.
                        TableHeaderCell(
                            columnName = frozenFieldInfo?.label ?: "",
                            columnWidth = frozenColumnWidth
                        )
                    }
                }

                // Rows are keyed by item id, so ids must be unique: LazyColumn rejects duplicate
                // keys.
                items(
                    items = items,
                    key = { it.item.id }
                ) { itemWithFieldValues ->
                    val isSelected = itemWithFieldValues.item.id in selectedItemIds
                    val isActive = itemWithFieldValues.item.active

                    // Inactive items are drawn at 0.6 opacity on top of whatever background the
                    // when below picks.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .alpha(if (isActive) 1f else 0.6f)
                            .background(
                                when {
                                    // Selection is checked first, so a selected inactive item gets
                                    // secondaryContainer yet still keeps the 0.6 opacity from
                                    // alpha.
                                    isSelected -> MaterialTheme.colorScheme.secondaryContainer
                                    !isActive -> MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.6f)
                                    else -> Color.Transparent
                                }
                            )
                            .combinedClickable(
                                onClick = { onItemClick(itemWithFieldValues.item.id) },
                                onLongClick = { onItemLongClick(itemWithFieldValues.item.id) }
                            ),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Stays null when there is no frozen field or the item has no value for
                        // that field id; TableCell then gets null.
                        val fieldValue = frozenFieldInfo?.let { fieldInfo ->
                            itemWithFieldValues.fieldValues.find { it.fieldId == fieldInfo.fieldId }
                        }

                        // The field type is read with !!, so rows render only while visibleFields
                        // has at least one entry.
                        TableCell(
                            fieldValue = fieldValue,
                            fieldType = frozenFieldInfo!!.fieldType,
                            width = frozenColumnWidth,
                            imagePath = itemWithFieldValues.item.imagePath,
                            getImageUrl = getImageUrl
                        )
                    }
                }
            }
        }
    }
}
