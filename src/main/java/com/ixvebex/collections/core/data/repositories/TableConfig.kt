/*
 * Serializable settings holder with an optional list of visible field names.
 */
package com.ixvebex.collections.core.data.repositories

import kotlinx.serialization.Serializable

@Serializable
data class TableConfig(
    val visibleFields: List<String>? = null
)
