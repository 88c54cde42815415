package com.ixvebex.collections.core.data.repositories

/**
 * Represents a user preference with a key and default value.
 */
internal data class IntPreference(
    val key: String,
    val default: Int
)
