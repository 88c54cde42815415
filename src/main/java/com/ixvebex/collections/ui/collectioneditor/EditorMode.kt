package com.ixvebex.collections.ui.collectioneditor

/**
 * Represents the mode in which the Collection Editor screen is opened.
 *
 * - [Create] — user is creating a brand new collection.
 * - [Edit] — user is editing an existing collection identified by [collectionId].
 */
sealed interface EditorMode {
    /** Creating a new collection from scratch. */
    data object Create : EditorMode

    /**
     * Editing an existing collection.
     *
     * @param collectionId ID of the collection to load and edit.
     */
    data class Edit(
        val collectionId: String,
    ) : EditorMode
}
