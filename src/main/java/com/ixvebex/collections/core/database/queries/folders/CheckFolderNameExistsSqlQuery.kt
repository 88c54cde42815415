/*
 * Counts folders in one collection that share a normalized name under the same parent, so a
 * duplicate name at that level can be spotted.
 */
package com.ixvebex.collections.core.database.queries.folders

import com.ixvebex.collections.core.database.queries.SqlQuery

data class CheckFolderNameExistsSqlQuery(
    val collectionId: String,
    val parentId: String?,
    val nameNorm: String
) : SqlQuery() {
    override val sql: String = """
        SELECT COUNT(*) as count
        FROM folders
        WHERE collection_id = ?
            AND ${if (parentId == null) "parent_id IS NULL" else "parent_id = ?"}
            AND name_norm = ?
    """.trimIndent()

    /**
     * A parent_id = NULL test never matches, so root-level checks use IS NULL and drop that
     * parameter.
     */
    override val parameters: List<Any?> = if (parentId == null) {
        listOf(collectionId, nameNorm)
    } else {
        listOf(collectionId, parentId, nameNorm)
    }
}
