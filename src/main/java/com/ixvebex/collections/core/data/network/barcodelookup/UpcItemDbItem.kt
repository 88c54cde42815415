/*
 * Holds one product record decoded with kotlinx.serialization; every field has a default, so keys
 * absent from the input decode to empty strings, an empty image list or null prices.
 */
package com.ixvebex.collections.core.data.network.barcodelookup

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The price fields read snake_case keys through SerialName and stay null when absent, so a missing
 * price differs from zero.
 */
@Serializable
data class UpcItemDbItem(
    val ean: String = "",
    val title: String = "",
    val description: String = "",
    val brand: String = "",
    val model: String = "",
    val color: String = "",
    val size: String = "",
    val dimension: String = "",
    val weight: String = "",
    val category: String = "",
    val currency: String = "",
    @SerialName("lowest_recorded_price") val lowestRecordedPrice: Double? = null,
    @SerialName("highest_recorded_price") val highestRecordedPrice: Double? = null,
    val images: List<String> = emptyList(),
)
