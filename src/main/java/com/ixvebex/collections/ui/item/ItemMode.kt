/*
 * Whether an item is new or being edited; editing carries the item's String id.
 */
package com.ixvebex.collections.ui.item

sealed class ItemMode {
    data object New : ItemMode()
    data class Edit(val itemId: String) : ItemMode()
}
