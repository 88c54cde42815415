/*
 * Pairs a preference key string with a default Boolean, compared by value as a data class.
 */
package com.ixvebex.collections.core.data.repositories

internal data class BooleanPreference(
    val key: String,
    val default: Boolean
)
