/*
 * Binds a click callback to one collection as a no-argument function, for places that take a plain
 * () -> Unit.
 */
package com.ixvebex.collections.ui.home

import com.ixvebex.collections.core.data.model.Collection

/**
 * Action for collection item click.
 */
private class CollectionClickAction(
    private val onCollectionClick: (Collection) -> Unit,
    private val collection: Collection
) : () -> Unit {
    /**
     * Each call passes the stored collection to the callback.
     */
    override fun invoke() {
        onCollectionClick(collection)
    }
}
