/*
 * Holds one product found for a barcode, with its images, brand and an optional price range.
 */
package com.ixvebex.collections.core.data.model.barcodelookup

data class BarcodeLookupProduct(
    val ean: String,
    val title: String,
    val description: String,
    val brand: String,
    val images: List<String>,
    val lowestPrice: Double?,
    val highestPrice: Double?,
    val category: String = ""
)
