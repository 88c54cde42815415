/*
 * Holds one decoded lookup reply; total, offset and items fall back to their defaults when the
 * JSON leaves them out.
 */
package com.ixvebex.collections.core.data.network.barcodelookup

import kotlinx.serialization.Serializable

@Serializable
data class UpcItemDbResponse(
    val code: String,
    val total: Int = 0,
    val offset: Int = 0,
    val items: List<UpcItemDbItem> = emptyList(),
)
