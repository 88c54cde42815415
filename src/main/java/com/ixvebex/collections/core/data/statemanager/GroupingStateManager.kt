/*
 * Stores each collection's group-by field id in memory and announces every setGrouping call as a
 * GroupingChange; clearGrouping removes the entry without emitting anything.
 */
package com.ixvebex.collections.core.data.statemanager

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Manages grouping state for collections.
 * Emits change events and keeps the current grouping selections in memory.
 */
class GroupingStateManager {

    /**
     * With no replay or buffer, emit suspends until current collectors receive the change, and a
     * collector that subscribes later never sees earlier changes.
     */
    private val _groupingChanges = MutableSharedFlow<GroupingChange>()
    val groupingChanges: SharedFlow<GroupingChange> =
        _groupingChanges.asSharedFlow()

    private val currentGroupings = mutableMapOf<String, String?>()

    suspend fun setGrouping(collectionId: String, fieldId: String?) {
        currentGroupings[collectionId] = fieldId
        _groupingChanges.emit(
            GroupingChange(collectionId, fieldId)
        )
    }

    fun getGrouping(collectionId: String): String? =
        currentGroupings[collectionId]

    fun clearGrouping(collectionId: String) {
        currentGroupings.remove(collectionId)
    }
}
