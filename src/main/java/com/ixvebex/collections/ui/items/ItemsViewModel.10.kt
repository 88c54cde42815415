package com.ixvebex.collections.ui.items

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.data.model.ItemWithFieldValues
import com.ixvebex.collections.core.data.repositories.PreferencesManager
import com.ixvebex.collections.core.data.usecases.folders.GetFolderAncestorsUseCase
import kotlinx.coroutines.launch

class ItemsViewModel(
    private val getFolderAncestorsUseCase: GetFolderAncestorsUseCase,
    private val preferencesManager: PreferencesManager,
) : ViewModel() {
    private suspend fun buildItemFolderPaths(items: List<ItemWithFieldValues>): Map<String, String> {
        val paths = mutableMapOf<String, String>()
        // Items with no folder are dropped here and get no path; distinct() fetches each folder's
        // ancestors once, however many items share it.
        val folderIds = items.mapNotNull { it.item.folderId }.distinct()
        for (folderId in folderIds) {
            when (val r = getFolderAncestorsUseCase(folderId)) {
                is Result.Success ->
                    items.filter { it.item.folderId == folderId }.forEach {
                        // Names are joined in the order the use case returns them, so Home and
                        // Books give "Home / Books".
                        paths[it.item.id] = r.data.joinToString(" / ") { f -> f.name }
                    }
                // Items in folders whose ancestors can't be loaded get no path.
                is Result.Error -> { }
            }
        }
        return paths
    }

    fun shouldShowFirstItemSheet(): Boolean = preferencesManager.shouldShowFirstItemSheet()

    fun markFirstItemSheetShown() {
        viewModelScope.launch { preferencesManager.setShouldShowFirstItemSheet(false) }
    }
}
