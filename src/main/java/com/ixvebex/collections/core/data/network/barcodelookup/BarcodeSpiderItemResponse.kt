/*
 * Maps a serialized code, status and message, each using its default when missing from input.
 */
package com.ixvebex.collections.core.data.network.barcodelookup

import kotlinx.serialization.Serializable

@Serializable
data class BarcodeSpiderItemResponse(
    val code: Int = 0,
    val status: String = "",
    val message: String = "",
)
