package com.ixvebex.collections.core.navigation

import kotlinx.serialization.Serializable

/** Sort the items of a collection. */
@Serializable
data class SortItemsNavKey(val collectionId: String, val collectionName: String) : AppNavKey
