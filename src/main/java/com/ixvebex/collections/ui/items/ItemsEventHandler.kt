/*
 * Collects one-shot items-screen events and turns each one into either a toast or a navigation
 * step. A toast's text comes either from a string resource resolved through getString or from a
 * ready-made message. For navigation, the handler builds a nav key from the event's fields and
 * pushes it through the back stack store. Only the new-item route also reads the screen state, so
 * the new item goes into whichever folder is open when the event is handled.
 */
package com.ixvebex.collections.ui.items

import android.content.Context

import androidx.compose.runtime.State

import com.ixvebex.collections.core.navigation.FolderEditorNavKey
import com.ixvebex.collections.core.navigation.FolderPickerNavKey
import com.ixvebex.collections.core.navigation.ItemDetailsNavKey
import com.ixvebex.collections.core.navigation.NavBackStackStore
import com.ixvebex.collections.core.navigation.NewItemNavKey
import com.ixvebex.collections.core.utils.getString
import com.ixvebex.collections.core.utils.showToast

import kotlinx.coroutines.flow.FlowCollector

/**
 * uiState is kept as a State rather than a plain value, so the current folder id is read each time
 * an event is emitted rather than once when the handler is built.
 */
internal class ItemsEventHandler(
  private val context: Context,
  private val navigationController: NavBackStackStore,
  private val uiState: State<ItemsState>,
) : FlowCollector<ItemsEvent> {
  /**
   * The collector calls this once per event, in order. Because it suspends, a slow step holds back
   * the events that follow it.
   */
  override suspend fun emit(value: ItemsEvent) {
    when (value) {
      is ItemsEvent.ShowToast -> context.showToast(getString(value.messageResId))
      is ItemsEvent.ShowToastMessage -> context.showToast(value.message)
      is ItemsEvent.NavigateToNewItem ->
        navigationController.navigate(
          NewItemNavKey(value.collectionId, value.barcode, folderId = uiState.value.currentFolderId),
        )
      is ItemsEvent.NavigateToItemDetails -> navigationController.navigate(ItemDetailsNavKey(value.itemId, value.collectionId))
      is ItemsEvent.NavigateToFolderEditor ->
        navigationController.navigate(
          FolderEditorNavKey(value.collectionId, value.parentFolderId, value.folderId),
        )
      is ItemsEvent.NavigateToFolderPicker ->
        navigationController.navigate(
          FolderPickerNavKey(
            collectionId = value.collectionId,
            currentFolderId = value.currentFolderId,
            excludedFolderIds = value.excludedFolderIds,
            moveType = value.moveType,
          ),
        )
    }
  }
}
