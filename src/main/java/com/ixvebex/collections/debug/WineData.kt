package com.ixvebex.collections.debug

import kotlinx.serialization.Serializable

/**
 * Defines the structure for wine data (collection items).
 * The annotations are used by the 'kotlinx.serialization' library to enable
 * serialization (converting Kotlin objects to JSON) and
 * deserialization (converting JSON to Kotlin objects).
 */
@Serializable
data class WineData(
    val name: String,
    val barcode: String,
    val vintage: Int,
    val region: String,
    val grape_variety: List<String>,
    val purchase_price_eur: Double,
    val purchase_date: String,
    val condition: String,
    val notes: String
)
