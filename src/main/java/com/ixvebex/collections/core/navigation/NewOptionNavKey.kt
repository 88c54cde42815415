/*
 * Serializable navigation key that carries a field id and a collection id.
 */
package com.ixvebex.collections.core.navigation

import kotlinx.serialization.Serializable

@Serializable
data class NewOptionNavKey(
    val fieldId: String,
    val collectionId: String,
) : AppNavKey
