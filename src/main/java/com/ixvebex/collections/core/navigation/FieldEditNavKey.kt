/*
 * Serializable navigation key that carries a field's id and name along with the id of its
 * collection.
 */
package com.ixvebex.collections.core.navigation

import kotlinx.serialization.Serializable

@Serializable
data class FieldEditNavKey(
    val fieldId: String,
    val fieldName: String,
    val collectionId: String,
) : AppNavKey
