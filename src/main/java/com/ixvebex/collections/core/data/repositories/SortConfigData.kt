package com.ixvebex.collections.core.data.repositories

import kotlinx.serialization.Serializable

/**
 * Data class for serializing sort configuration
 */
@Serializable
data class SortConfigData(
    val fieldId: String,
    val direction: String
)
