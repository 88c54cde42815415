package com.ixvebex.collections.core.navigation

import kotlinx.serialization.Serializable

/** Nav key for the Export screen. */
@Serializable
data class ExportNavKey(
    val collectionId: String,
    val collectionName: String,
) : AppNavKey
