/*
 * Builds a parameterized INSERT for one dropdown item row, pairing nine column placeholders with
 * nine values in the same order.
 */
package com.ixvebex.collections.core.database.queries.dropdown

import com.ixvebex.collections.core.database.queries.SqlQuery

data class CreateDropdownSqlQuery(
    val id: String,
    val fieldId: String,
    val label: String,
    val color: String?,
    val sortIndex: Int,
    val createdAt: String,
    val collectionId: String,
    val isDefault: Boolean,
) : SqlQuery() {

    override val sql: String =
        buildString {
            append("INSERT INTO dropdown_items (id, field_id, label, label_norm, color, sort_index, created_at, ")
            append("collection_id, is_default) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)")
        }

    /**
     * Values follow the column list exactly; label is bound twice, as given and lowercased for
     * label_norm, so "Red" stores "red".
     */
    override val parameters: List<Any?> =
        listOf(
            id,
            fieldId,
            label,
            label.lowercase(),
            color,
            sortIndex,
            createdAt,
            collectionId,
            isDefault,
        )
}
