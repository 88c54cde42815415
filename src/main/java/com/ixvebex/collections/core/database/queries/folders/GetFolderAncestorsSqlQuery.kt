/*
 * Builds a recursive query that returns the folder with the given id and all of its ancestors,
 * from the topmost folder down. The anchor row is the requested folder at level 0. Each recursive
 * step joins a found row's parent_id to a folder's id and adds one to level. The walk ends when
 * parent_id is NULL, because NULL never equals an id. If no folder has the id, the result is
 * empty.
 */
package com.ixvebex.collections.core.database.queries.folders

import com.ixvebex.collections.core.database.queries.SqlQuery

/**
 * SQL Query: GetFolderAncestorsSqlQuery
 *
 * Builds the recursive ancestor-walk query, returning the folder and its
 * ancestors ordered from the root down.
 */
data class GetFolderAncestorsSqlQuery(val folderId: String) : SqlQuery() {

    /**
     * This single value binds the one placeholder, which sits in the anchor's WHERE clause.
     */
    override val parameters: List<Any?> = listOf(folderId)

    /**
     * Suppose folder C has parent B, and B has root parent A. The query gives C level 0, B level 1
     * and A level 2, so ORDER BY level DESC returns A, B, C. Unlike the by-id query, image_path is
     * not selected.
     */
    override val sql: String = """
        WITH RECURSIVE ancestor_path AS (
            SELECT
                id,
                collection_id,
                parent_id,
                name,
                name_norm,
                color,
                created_at,
                updated_at,
                0 as level
            FROM folders
            WHERE id = ?

            UNION ALL

            SELECT
                f.id,
                f.collection_id,
                f.parent_id,
                f.name,
                f.name_norm,
                f.color,
                f.created_at,
                f.updated_at,
                ap.level + 1
            FROM folders f
            INNER JOIN ancestor_path ap ON f.id = ap.parent_id
        )
        SELECT
            id,
            collection_id,
            parent_id,
            name,
            name_norm,
            color,
            created_at,
            updated_at
        FROM ancestor_path
        ORDER BY level DESC
    """.trimIndent()
}
