package com.ixvebex.collections.core.navigation

import kotlinx.serialization.Serializable

/**
 * Navigation key for the group items screen of a collection.
 */
@Serializable
data class GroupItemsNavKey(
    val collectionId: String,
    val collectionName: String,
) : AppNavKey
