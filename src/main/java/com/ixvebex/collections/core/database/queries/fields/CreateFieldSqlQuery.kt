/*
 * Inserts one collection_fields row built from nine values, with config and createdAt passed as
 * strings and a nullable systemKey.
 */
package com.ixvebex.collections.core.database.queries.fields

import com.ixvebex.collections.core.database.queries.SqlQuery

data class CreateFieldSqlQuery(
    val id: String,
    val collectionId: String,
    val label: String,
    val type: String,
    val required: Boolean,
    val orderIndex: Long,
    val systemKey: String?,
    val createdAt: String,
    val config: String
) : SqlQuery() {
    override val sql = "INSERT INTO collection_fields (id, collection_id, label, type, required, order_index, system_key, created_at, config) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)"
    
    /**
     * Placeholders bind by position, so these values must stay in the same order as the column
     * list in sql.
     */
    override val parameters: List<Any?> = listOf(
        id, collectionId, label, type, required, orderIndex, systemKey, createdAt, config
    )
}
