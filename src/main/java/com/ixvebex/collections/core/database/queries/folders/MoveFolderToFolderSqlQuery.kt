package com.ixvebex.collections.core.database.queries.folders

import com.ixvebex.collections.core.database.queries.SqlQuery

/**
 * SQL Query: MoveFolderToFolderSqlQuery
 *
 * Updates the parent of a folder to move it into another folder or to the
 * root (when [newParentId] is null).
 */
data class MoveFolderToFolderSqlQuery(
    val folderId: String,
    val newParentId: String?,
    val updatedAt: String
) : SqlQuery() {

    /**
     * Order matches SET columns, then the WHERE id. A null newParentId stores NULL, making the
     * folder root-level.
     */
    override val parameters: List<Any?> = listOf(newParentId, updatedAt, folderId)

    override val sql: String = "UPDATE folders SET parent_id = ?, updated_at = ? WHERE id = ?"
}
