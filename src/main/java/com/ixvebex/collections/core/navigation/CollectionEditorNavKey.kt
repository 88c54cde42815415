/*
 * Editor navigation key whose optional collectionId defaults to null; equal ids make equal keys.
 */
package com.ixvebex.collections.core.navigation

import kotlinx.serialization.Serializable

@Serializable
data class CollectionEditorNavKey(val collectionId: String? = null) : AppNavKey
