package com.ixvebex.collections.core.database.queries.folders

import com.ixvebex.collections.core.database.queries.SqlQuery

/**
 * SQL Query: UpdateFolderSqlQuery
 *
 * Updates the editable fields of a folder row (name, normalized name,
 * color, parent).
 */
data class UpdateFolderSqlQuery(
    val id: String,
    val name: String,
    val nameNorm: String,
    val color: String?,
    val parentId: String?,
    val updatedAt: String
) : SqlQuery() {

    /**
     * Five SET values come first, then id for WHERE. Every field is overwritten, so a null color
     * or parentId clears it.
     */
    override val parameters: List<Any?> = listOf(name, nameNorm, color, parentId, updatedAt, id)

    override val sql: String = "UPDATE folders SET name = ?, name_norm = ?, color = ?, parent_id = ?, updated_at = ? WHERE id = ?"
}
