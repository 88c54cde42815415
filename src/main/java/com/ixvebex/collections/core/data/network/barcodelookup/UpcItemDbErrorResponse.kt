package com.ixvebex.collections.core.data.network.barcodelookup

import kotlinx.serialization.Serializable

/**
 * Error response from UPC Item DB API.
 */
@Serializable
data class UpcItemDbErrorResponse(
    val code: String,
    val message: String = "",
)
