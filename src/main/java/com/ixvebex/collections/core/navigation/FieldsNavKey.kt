/*
 * Serializable navigation key for a collection id, whose name may be left out and then defaults to
 * null.
 */
package com.ixvebex.collections.core.navigation

import kotlinx.serialization.Serializable

@Serializable
data class FieldsNavKey(
    val collectionId: String,
    val collectionName: String? = null,
) : AppNavKey
