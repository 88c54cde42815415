/*
 * Builds a single-row INSERT into collection_items. The SQL text is fixed, and its parameters are
 * taken from the constructor fields in column order. Besides the given values, it fills two
 * derived columns: name_lower from name, and active, which is always true.
 */
package com.ixvebex.collections.core.database.queries.items

import com.ixvebex.collections.core.database.queries.SqlQuery

/**
 * Nullable fields are passed through as null, except updatedAt, where null becomes an empty
 * string. deletedAt defaults to null, so a new item starts with no deletion time.
 */
data class CreateItemSqlQuery(
    val id: String,
    val createdAt: String,
    val collectionId: String,
    val name: String?,
    val description: String?,
    val barcode: String?,
    val quantity: Double?,
    val unit: String?,
    val minQuantity: Double?,
    val purchasePrice: Double?,
    val sellPrice: Double?,
    val imagePath: String?,
    val folderId: String?,
    val updatedAt: String?,
    val deletedAt: String? = null
) : SqlQuery() {

    override val sql = "INSERT INTO collection_items (id, created_at, collection_id, name, name_lower, description, barcode, quantity, unit, min_quantity, purchase_price, sell_price, image_path, folder_id, updated_at, deleted_at, active) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"

    /**
     * Order must match the 17 columns above; name_lower holds the lowercased name, e.g. "Lamp"
     * becomes "lamp".
     */
    override val parameters = listOf(
        id,
        createdAt,
        collectionId,
        name,
        name?.lowercase(),
        description,
        barcode,
        quantity,
        unit,
        minQuantity,
        purchasePrice,
        sellPrice,
        imagePath,
        folderId,
        updatedAt?: "",
        deletedAt,
        true
    )
}
