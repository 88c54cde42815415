/*
 * A serializable back-stack key for a new item in a collection, with optional fields defaulting to
 * null.
 */
package com.ixvebex.collections.core.navigation

import kotlinx.serialization.Serializable

@Serializable
data class NewItemNavKey(
    val collectionId: String,
    val scannedBarcode: String? = null,
    val sourceItemId: String? = null,
    val folderId: String? = null,
) : AppNavKey
