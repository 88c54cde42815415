package com.ixvebex.collections.core.database.queries.items

import com.ixvebex.collections.core.database.queries.SqlQuery

/**
 * SQL Query for updating the image path of a collection item.
 */
data class UpdateItemImagePathSqlQuery(
    val itemId: String,
    val imagePath: String?,
    val updatedAt: String
) : SqlQuery() {
    override val sql: String
        get() = "UPDATE collection_items SET image_path = ?, updated_at = ? WHERE id = ?"
    
    /**
     * A null imagePath binds NULL and clears the stored path. The order follows the placeholders:
     * image_path, updated_at, then id.
     */
    override val parameters: List<Any?>
        get() = listOf(
            imagePath,
            updatedAt,
            itemId
        )
}
