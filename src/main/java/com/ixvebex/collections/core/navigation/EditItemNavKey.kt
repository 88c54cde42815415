/*
 * Serializable key holding an item ID and a collection ID; keys are equal only when both match.
 */
package com.ixvebex.collections.core.navigation

import kotlinx.serialization.Serializable

@Serializable
data class EditItemNavKey(val itemId: String, val collectionId: String) : AppNavKey
