/*
 * Fetches one folder row by id, including image_path, and returns no row when nothing matches.
 */
package com.ixvebex.collections.core.database.queries.folders

import com.ixvebex.collections.core.database.queries.SqlQuery

/**
 * SQL Query: GetFolderByIdSqlQuery
 */
data class GetFolderByIdSqlQuery(val folderId: String) : SqlQuery() {

    /**
     * Binds the only placeholder, in the WHERE clause.
     */
    override val parameters: List<Any?> = listOf(folderId)

    override val sql: String = """
        SELECT
            id,
            collection_id,
            parent_id,
            name,
            name_norm,
            color,
            image_path,
            created_at,
            updated_at
        FROM folders
        WHERE id = ?
    """.trimIndent()
}
