package com.ixvebex.collections.ui.home

import com.ixvebex.collections.core.data.model.Collection

/**
 * Context menu state for collection actions
 */
sealed class ContextMenuState {
    data object Hidden : ContextMenuState()
    /**
     * Carries the collection that the open menu's actions apply to.
     */
    data class Visible(val collection: Collection) : ContextMenuState()
}
