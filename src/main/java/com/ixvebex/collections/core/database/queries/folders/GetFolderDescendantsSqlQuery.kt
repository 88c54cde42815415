package com.ixvebex.collections.core.database.queries.folders

import com.ixvebex.collections.core.database.queries.SqlQuery

/**
 * SQL Query: GetFolderDescendantsSqlQuery
 *
 * Walks the folder tree downward and returns every folder id beneath [folderId].
 */
data class GetFolderDescendantsSqlQuery(val folderId: String) : SqlQuery() {

    override val parameters: List<Any?> = listOf(folderId)

    /**
     * The seed selects only direct children, so folderId itself is never returned. A folder with
     * no children yields an empty result.
     */
    override val sql: String = """
        WITH RECURSIVE descendants AS (
            SELECT
                id
            FROM folders
            WHERE parent_id = ?

            UNION ALL

            SELECT
                f.id
            FROM folders f
            INNER JOIN descendants d ON f.parent_id = d.id
        )
        SELECT id
        FROM descendants
    """.trimIndent()
}
