/*
 * Serializable navigation key that carries only a collection id.
 */
package com.ixvebex.collections.core.navigation

import kotlinx.serialization.Serializable

@Serializable
data class ItemsViewNavKey(val collectionId: String) : AppNavKey
