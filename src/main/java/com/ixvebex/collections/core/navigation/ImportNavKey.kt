package com.ixvebex.collections.core.navigation

import kotlinx.serialization.Serializable

/**
 * Navigation key for the import screen.
 *
 * @property collectionId The id of the collection
 * @property collectionName The name of the collection
 */
@Serializable
data class ImportNavKey(
  val collectionId: String,
  val collectionName: String
) : AppNavKey
