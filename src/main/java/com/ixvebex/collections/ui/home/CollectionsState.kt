package com.ixvebex.collections.ui.home

import com.ixvebex.collections.core.data.model.Collection
import com.ixvebex.collections.core.data.model.membership.EffectiveRole

/**
 * UI state for Collections Home screen
 */
data class CollectionsState(
    val isLoading: Boolean = false,
    val collections: List<Collection> = emptyList(),
    val collectionRoles: Map<String, EffectiveRole> = emptyMap(),
    val error: String? = null
)
