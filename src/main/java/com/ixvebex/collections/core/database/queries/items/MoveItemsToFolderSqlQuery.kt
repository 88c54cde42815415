package com.ixvebex.collections.core.database.queries.items

import com.ixvebex.collections.core.database.queries.SqlQuery

/**
 * SQL Query for moving multiple collection items to a folder or root level.
 */
data class MoveItemsToFolderSqlQuery(
    val itemIds: List<String>,
    val folderId: String?,
    val updatedAt: String
) : SqlQuery() {
    /**
     * One placeholder per item id. The SQL is built once, when the object is created.
     */
    override val sql: String = """
            UPDATE collection_items SET folder_id = ?, updated_at = ? WHERE id IN (${itemIds.joinToString(",") { "?" }})
        """.trimIndent()

    /**
     * Folder and timestamp come first, then the ids in IN-list order. A null folderId binds NULL,
     * which moves the items to root level.
     */
    override val parameters: List<Any?> = mutableListOf<Any?>(
            folderId,
            updatedAt
        ).apply { addAll(itemIds) }
}
