package com.ixvebex.collections.core.database.queries.items

import com.ixvebex.collections.core.database.queries.SqlQuery

/**
 * SQL Query for updating the active flag of a collection item.
 */
data class UpdateItemActiveSqlQuery(
    val itemId: String,
    val active: Boolean,
    val updatedAt: String
) : SqlQuery() {
    /**
     * The SQL is rebuilt by the getter on every access.
     */
    override val sql: String
        get() = "UPDATE collection_items SET active = ?, updated_at = ? WHERE id = ?"
    
    /**
     * The order must match the placeholders: active, updated_at, then the id in WHERE.
     */
    override val parameters: List<Any>
        get() = listOf(
            active,
            updatedAt,
            itemId
        )
}
