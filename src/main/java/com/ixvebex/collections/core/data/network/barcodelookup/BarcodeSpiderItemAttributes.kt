/*
 * Models the product attributes of a barcode lookup as a kotlinx.serialization class; each
 * property has a default, so keys missing from the JSON still decode instead of failing.
 */
package com.ixvebex.collections.core.data.network.barcodelookup

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Properties match JSON keys by name, except parentCategory, which reads the key parent_category.
 */
@Serializable
data class BarcodeSpiderItemAttributes(
    val title: String = "",
    val upc: String = "",
    val ean: String = "",
    val brand: String = "",
    val model: String = "",
    val mpn: String = "",
    val manufacturer: String = "",
    val publisher: String = "",
    val asin: String = "",

    @SerialName("parent_category")
    val parentCategory: String = "",

    val category: String = "",
    val color: String = "",
    val size: String = "",
    val weight: String = "",
    val image: String = "",
    val description: String = "",
)
