/*
 * Lists the folders in one collection that sit directly under parentId, or at the top level when
 * it is null, ordered case-insensitively by name. Each folder's item_count covers the non-deleted
 * items in that folder and in every folder beneath it. folder_tree marks each listed folder as its
 * own root_id and passes that root_id down to each descendant. The query joins items on each tree
 * node and groups by the listed folder.
 */
package com.ixvebex.collections.core.database.queries.folders

import com.ixvebex.collections.core.database.queries.SqlQuery

/**
 * SQL Query: GetFoldersSqlQuery
 *
 * Gets folders ordered by name with their total item counts.
 * Uses a recursive CTE to count all items in subfolders.
 */
data class GetFoldersSqlQuery(
    val collectionId: String,
    val parentId: String?
) : SqlQuery() {
    /**
     * The null case uses IS NULL, because = NULL never matches, and this drops a placeholder.
     * Example: A holds 2 items, and its child B holds 3 items, one of them deleted, so A's count
     * is 4. A folder with no items gets 0, because COUNT ignores the NULLs from the LEFT JOINs.
     */
    override val sql: String = """
        WITH RECURSIVE folder_tree AS (
            SELECT id, id as root_id
            FROM folders
            WHERE collection_id = ?
                AND ${if (parentId == null) "parent_id IS NULL" else "parent_id = ?"}

            UNION ALL

            SELECT f.id, ft.root_id
            FROM folders f
            INNER JOIN folder_tree ft ON f.parent_id = ft.id
        )
        SELECT
            f.id,
            f.collection_id,
            f.parent_id,
            f.name,
            f.name_norm,
            f.color,
            f.image_path,
            f.created_at,
            f.updated_at,
            COUNT(i.id) as item_count
        FROM folders f
        LEFT JOIN folder_tree ft ON ft.root_id = f.id
        LEFT JOIN collection_items i ON i.folder_id = ft.id
            AND i.deleted_at IS NULL
        WHERE f.collection_id = ?
            AND ${if (parentId == null) "f.parent_id IS NULL" else "f.parent_id = ?"}
        GROUP BY f.id
        ORDER BY f.name COLLATE NOCASE ASC
    """.trimIndent()

    /**
     * Values follow the placeholders in order: the CTE's collection and parent, then the outer
     * query's collection and parent.
     */
    override val parameters: List<Any?> =
        if (parentId == null) {
            // With no parent placeholders, only the two collection ids are bound.
            listOf(collectionId, collectionId)
        } else {
            // Here all four placeholders are bound.
            listOf(collectionId, parentId, collectionId, parentId)
        }
}
