/*
 * Binds a long-click callback to one collection as a no-argument function, for places that take a
 * plain () -> Unit.
 */
package com.ixvebex.collections.ui.home

import com.ixvebex.collections.core.data.model.Collection

/**
 * Action for collection item long click.
 */
private class CollectionLongClickAction(
    private val onCollectionLongClick: (Collection) -> Unit,
    private val collection: Collection
) : () -> Unit {
    /**
     * Each call passes the stored collection to the callback.
     */
    override fun invoke() {
        onCollectionLongClick(collection)
    }
}
