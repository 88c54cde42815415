/*
 * Inserts one folder row; parentId, color and imagePath may be null, and both timestamps are
 * stored as the strings given.
 */
package com.ixvebex.collections.core.database.queries.folders

import com.ixvebex.collections.core.database.queries.SqlQuery

data class CreateFolderSqlQuery(
    val id: String,
    val collectionId: String,
    val parentId: String?,
    val name: String,
    val nameNorm: String,
    val color: String?,
    val imagePath: String?,
    val createdAt: String,
    val updatedAt: String
) : SqlQuery() {
    override val sql: String = "INSERT INTO folders (id, collection_id, parent_id, name, name_norm, color, image_path, created_at, updated_at) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)"
    /**
     * The values follow the column order of the INSERT, one for each of the nine placeholders.
     */
    override val parameters: List<Any?> = listOf(id, collectionId, parentId, name, nameNorm, color, imagePath, createdAt, updatedAt)
}
