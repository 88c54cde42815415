/*
 * Serializable navigation key for a collection whose id and name are both required, unlike in
 * FieldsNavKey.
 */
package com.ixvebex.collections.core.navigation

import kotlinx.serialization.Serializable

@Serializable
data class FilterScreenNavKey(
    val collectionId: String,
    val collectionName: String,
) : AppNavKey
