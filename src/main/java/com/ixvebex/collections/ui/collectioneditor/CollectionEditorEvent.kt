/*
 * Defines the closed set of events the collection editor can emit, so a Kotlin `when` over them
 * can be exhaustive without an else branch.
 */
package com.ixvebex.collections.ui.collectioneditor

sealed interface CollectionEditorEvent {
    data class ShowError(val message: String) : CollectionEditorEvent
    data class CollectionSaved(
        val collectionId: String,
        val collectionName: String,
        val isNewCollection: Boolean
    ) : CollectionEditorEvent

    data object NavigateBack : CollectionEditorEvent

}
