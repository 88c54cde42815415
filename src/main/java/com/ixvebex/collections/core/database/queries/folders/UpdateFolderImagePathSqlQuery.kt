/*
 * Sets a folder's image_path, or clears it when the value is null, and updates updated_at on the
 * row with that id.
 */
package com.ixvebex.collections.core.database.queries.folders

import com.ixvebex.collections.core.database.queries.SqlQuery

/**
 * SQL Query: UpdateFolderImagePathSqlQuery
 */
data class UpdateFolderImagePathSqlQuery(
    val folderId: String,
    val imagePath: String?,
    val updatedAt: String
) : SqlQuery() {

    /**
     * Order matches the two SET placeholders, then the WHERE id.
     */
    override val parameters: List<Any?> = listOf(imagePath, updatedAt, folderId)

    override val sql: String = "UPDATE folders SET image_path = ?, updated_at = ? WHERE id = ?"
}
