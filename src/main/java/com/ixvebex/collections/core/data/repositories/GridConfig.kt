package com.ixvebex.collections.core.data.repositories

import kotlinx.serialization.Serializable

/**
 * Grid configuration for item grid display.
 */
@Serializable
data class GridConfig(
    val visibleFields: List<String>? = null,
    val columns: Int = 3
)
