package com.ixvebex.collections.core.navigation

import kotlinx.serialization.Serializable

/**
 * Navigation key for the item details screen.
 *
 * @property itemId The id of the item to display details for
 * @property collectionId The id of the collection that owns the item
 */
@Serializable
data class ItemDetailsNavKey(val itemId: String, val collectionId: String) : AppNavKey
