package com.ixvebex.collections.core.data.model

/**
 * Represents the folder selection context.
 * Scopes operations to the collection root, a specific folder,
 * or the entire collection.
 */
sealed interface FolderScope {
    /**
     * Scope to root level only (folderId IS NULL).
     * Shows only items directly in the collection root, not in any subfolder.
     */
    object RootOnly : FolderScope

    /**
     * Scope to a specific folder.
     */
    data class Specific(val folderId: String) : FolderScope

    /**
     * "All locations" - scope to the entire collection with no folder filter.
     */
    object All : FolderScope
}
