/*
 * Draws one collection as a grid card, taking its effective role from the UI state and handing
 * CollectionCard remembered click and long-click lambdas.
 */
package com.ixvebex.collections.ui.home

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.ixvebex.collections.core.data.model.Collection
import com.ixvebex.collections.core.data.model.membership.EffectiveRole

/**
 * Collection item composable for LazyVerticalGrid.
 */
@Composable
internal fun LazyGridItemScope.HomeCollectionItem(
    collection: Collection,
    uiState: HomeUiState,
    onCollectionClick: (Collection) -> Unit,
    onCollectionLongClick: (Collection) -> Unit
) {
    // A collection with no entry in the role map gets EffectiveRole.None instead of failing.
    val role = uiState.collectionsState.collectionRoles[collection.id] ?: EffectiveRole.None
    // Keyed on callback and collection, the same lambda instance survives recomposition and is
    // rebuilt only when either key changes.
    val onClick = remember(onCollectionClick, collection) { { onCollectionClick(collection) } }
    val onLongClick = remember(onCollectionLongClick, collection) { { onCollectionLongClick(collection) } }
    CollectionCard(
        collection,
        role,
        onClick,
        onLongClick
    )
}
