/*
 * Groups nullable values for the fixed system fields, with quantities and both prices held as
 * Doubles.
 */
package com.ixvebex.collections.core.data.repositories

data class SystemFieldValues(
    val name: String?,
    val description: String?,
    val barcode: String?,
    val quantity: Double?,
    val unit: String?,
    val minQuantity: Double?,
    val purchasePrice: Double?,
    val sellPrice: Double?
)
