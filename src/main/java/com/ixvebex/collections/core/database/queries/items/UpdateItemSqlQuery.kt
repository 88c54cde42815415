/*
 * Builds a parameterized UPDATE that overwrites every editable column of one collection item,
 * chosen by its id.
 */
package com.ixvebex.collections.core.database.queries.items

import com.ixvebex.collections.core.database.queries.SqlQuery

data class UpdateItemSqlQuery(
    val itemId: String,
    val name: String,
    val description: String?,
    val barcode: String?,
    val quantity: Double?,
    val unit: String?,
    val minQuantity: Double?,
    val purchasePrice: Double?,
    val sellPrice: Double?,
    val updatedAt: String
) : SqlQuery() {
    override val sql = "UPDATE collection_items SET name = ?, name_lower = ?, description = ?, barcode = ?, quantity = ?, unit = ?, min_quantity = ?, purchase_price = ?, sell_price = ?, updated_at = ? WHERE id = ?"
    /**
     * Values must follow the placeholder order, with itemId last for the WHERE clause; a null
     * description or barcode becomes an empty string, while other nulls stay null.
     */
    override val parameters: List<Any?> = listOf(name, name.lowercase(), description ?: "", barcode ?: "", quantity, unit, minQuantity, purchasePrice, sellPrice, updatedAt, itemId)
}
