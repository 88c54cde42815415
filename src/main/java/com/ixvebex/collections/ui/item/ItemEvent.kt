/*
 * Item events; the only one shows a snackbar from an Int message resource.
 */
package com.ixvebex.collections.ui.item

sealed class ItemEvent {
    data class ShowSnackbar(val messageRes: Int) : ItemEvent()
}
