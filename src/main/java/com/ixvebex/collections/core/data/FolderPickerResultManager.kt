/*
 * Passes folder picker results from setResult to whoever collects results.
 */
package com.ixvebex.collections.core.data

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

class FolderPickerResultManager {
    /**
     * With no replay or buffer, emit waits for every current collector, and a result sent while
     * none is collecting is lost.
     */
    private val _results = MutableSharedFlow<FolderPickerResult>()
    val results: SharedFlow<FolderPickerResult> = _results.asSharedFlow()

    suspend fun setResult(collectionId: String, moveType: FolderPickerMoveType, selectedFolderId: String?) {
        _results.emit(FolderPickerResult(collectionId, moveType, selectedFolderId))
    }
}
