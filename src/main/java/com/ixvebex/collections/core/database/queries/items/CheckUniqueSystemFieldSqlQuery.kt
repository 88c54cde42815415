/*
 * Builds a SELECT that returns the non-null, non-empty values of one system field across a
 * collection's items, optionally leaving out one item by id. The column comes from the SystemKey,
 * and the SQL text and parameter list are built from the same condition so their placeholders stay
 * paired.
 */
package com.ixvebex.collections.core.database.queries.items

import com.ixvebex.collections.core.data.model.field.SystemKey
import com.ixvebex.collections.core.database.queries.SqlQuery

data class CheckUniqueSystemFieldSqlQuery(
    val collectionId: String,
    val systemKey: SystemKey,
    val excludeItemId: String? = null
) : SqlQuery() {

    /**
     * The when has no else branch, so each SystemKey subtype needs its own column here; for
     * example, SystemKey.Image reads image_path.
     */
    private val columnName = when(systemKey) {
        is SystemKey.Name -> "name"
        is SystemKey.Description -> "description"
        is SystemKey.Barcode -> "barcode"
        is SystemKey.Quantity -> "quantity"
        is SystemKey.Unit -> "unit"
        is SystemKey.MinQuantity -> "min_quantity"
        is SystemKey.PurchasePrice -> "purchase_price"
        is SystemKey.SellPrice -> "sell_price"
        is SystemKey.Image -> "image_path"
    }

    override val sql: String =buildString {
        append("SELECT $columnName ")
        append("FROM collection_items WHERE collection_id = ? ")
        append("AND $columnName IS NOT NULL ")
        append("AND $columnName != '' ")
        // This clause adds a second placeholder. With excludeItemId set, the parameters become
        // [collectionId, excludeItemId]; without it, only [collectionId].
        if(excludeItemId != null) {
            append("AND id != ? ")
        }
    }

    override val parameters: List<Any> = buildList {
        add(collectionId)
        if(excludeItemId != null) {
            add(excludeItemId)
        }
    }
}
