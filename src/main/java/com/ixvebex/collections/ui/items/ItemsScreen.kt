package com.ixvebex.collections.ui.items

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.ixvebex.collections.core.common.ItemClickAction
import com.ixvebex.collections.core.data.analytics.AppAnalytics
import com.ixvebex.collections.core.navigation.EditItemNavKey
import com.ixvebex.collections.core.navigation.FieldsNavKey
import com.ixvebex.collections.core.navigation.FilterScreenNavKey
import com.ixvebex.collections.core.navigation.ImportNavKey
import com.ixvebex.collections.core.navigation.ItemDetailsNavKey
import com.ixvebex.collections.core.navigation.NavBackStackStore
import com.ixvebex.collections.core.navigation.NewItemNavKey
import com.ixvebex.collections.core.navigation.SortItemsNavKey
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun itemsScreenLambda26(model: ItemsViewModel) {
    // Keyed on the model, so the same clear action survives recomposition and is rebuilt only for
    // a new model.
    val clearSearch = remember(model) {
        itemsScreenClearAction(model)
    }
    TextButton(onClick = clearSearch, content = itemsScreenButtonContent928675383())
}

private fun itemsScreenLambda28(
    navStore: NavBackStackStore,
    currentTagId: String,
    currentTagName: String
) {
    navStore.navigate(FieldsNavKey(currentTagId, currentTagName))
}

private fun itemsScreenLambda29(
    navStore: NavBackStackStore,
    currentTagId: String,
    currentTagName: String
) {
    navStore.navigate(SortItemsNavKey(currentTagId, currentTagName))
}

private fun itemsScreenLambda30(
    model: ItemsViewModel,
    navStore: NavBackStackStore,
    currentTagId: String,
    state: State<ItemsState>
) {
    // Navigation happens only inside the limit-check callback, and the current folder id is read
    // when that callback runs.
    model.checkItemLimit { navStore.navigate(NewItemNavKey(currentTagId, currentFolderId = itemsScreenLambda1(state).currentFolderId)) }
}

// In selection mode a click toggles the item; otherwise it opens the editor or the details per the click setting.
private fun itemsScreenLambda32(
    model: ItemsViewModel,
    navStore: NavBackStackStore,
    currentTagId: String,
    state: State<ItemsState>,
    id: String
) {
    if (itemsScreenLambda1(state).isSelectionMode) {
        model.toggleItemSelection(id)
        return
    }
    val clickAction = itemsScreenLambda1(state).itemClickAction
    // The EDIT setting only opens the editor when the model allows editing; otherwise the click
    // falls back to the details screen.
    return if (model.canEditItems() && clickAction == ItemClickAction.EDIT) {
        navStore.navigate(EditItemNavKey(id, currentTagId))
    } else {
        navStore.navigate(ItemDetailsNavKey(id, currentTagId))
    }
}

private fun itemsScreenLambda36(
    navStore: NavBackStackStore,
    currentTagId: String,
    state: State<ItemsState>
) {
    val selectedItemIds = itemsScreenLambda1(state).selectedItemIds
    // Editing needs exactly one selected item; with zero or several selected, the click does
    // nothing.
    return if (selectedItemIds.size == 1) {
        navStore.navigate(EditItemNavKey(selectedItemIds.first(), currentTagId))
    } else {
        Unit
    }
}

private fun itemsScreenLambda41(
    model: ItemsViewModel,
    scope: CoroutineScope,
    gridState: LazyGridState
) {
    model.clearSearch()
    // The search is cleared right away, while the scroll runs later as its own coroutine in this
    // scope.
    scope.launch(block = itemsScreenScrollBlock(gridState))
}

private fun itemsScreenLambda42(
    navStore: NavBackStackStore,
    currentTagId: String,
    currentTagName: String
) {
    AppAnalytics.signal("filter_click")
    navStore.navigate(FilterScreenNavKey(currentTagId, currentTagName))
}

private fun itemsScreenLambda49(
    model: ItemsViewModel,
    showFabMenu: MutableState<Boolean>,
    navStore: NavBackStackStore,
    currentTagId: String,
    state: State<ItemsState>
) {
    // The FAB menu is closed first, even when the limit check then blocks the new item.
    itemsScreenLambda4(showFabMenu, false)
    // Navigation runs only if the limit check calls back. The folder id is read from state at that
    // moment, not when the click happened.
    model.checkItemLimit {
        navStore.navigate(NewItemNavKey(currentTagId, currentFolderId = itemsScreenLambda1(state).currentFolderId))
    }
}

private fun itemsScreenLambda50(
    navStore: NavBackStackStore,
    currentTagId: String,
    currentTagName: String,
    showFabMenu: MutableState<Boolean>
) {
    itemsScreenLambda4(showFabMenu, false)
    navStore.navigate(ImportNavKey(currentTagId, currentTagName))
}

private fun itemsScreenLambda3(showFabMenu: MutableState<Boolean>) = showFabMenu.value

private fun itemsScreenLambda4(showFabMenu: MutableState<Boolean>, newState: Boolean) {
    showFabMenu.value = newState
}

private fun itemsScreenLambda12(showDeleteConfirmation: MutableState<Boolean>) =
    showDeleteConfirmation.value

private fun itemsScreenLambda13(
    showDeleteConfirmation: MutableState<Boolean>,
    newState: Boolean
) {
    showDeleteConfirmation.value = newState
}

private fun itemsScreenLambda15(
    scope: CoroutineScope,
    model: ItemsViewModel,
    currentContext: Context,
    imageCaptureLauncher: ManagedActivityResultLauncher<in String, *>
) {
    // The barcode work runs in this scope rather than in the click handler.
    scope.launch(block = itemsScreenBarcodeBlock(model, currentContext, imageCaptureLauncher))
}

private fun itemsScreenLambda19(currentPhotoPath: MutableState<String>) = currentPhotoPath.value

private fun itemsScreenLambda48(
    model: ItemsViewModel,
    launchBarcodeScanner: () -> Unit,
    showFabMenu: MutableState<Boolean>
) {
    itemsScreenLambda4(showFabMenu, false)
    // The model is put into barcode processing before the scanner is launched.
    model.startBarcodeProcessing()
    launchBarcodeScanner()
}
