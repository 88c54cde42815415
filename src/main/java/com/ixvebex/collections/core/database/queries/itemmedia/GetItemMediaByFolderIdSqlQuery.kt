/*
 * Fetches the media rows owned by a folder, where item_id holds the folder id and owner_type is
 * 'folder'.
 */
package com.ixvebex.collections.core.database.queries.itemmedia

import com.ixvebex.collections.core.database.queries.SqlQuery

data class GetItemMediaByFolderIdSqlQuery(
    val folderId: String,
) : SqlQuery() {
    /**
     * Rows with the same sort_index come back ordered by created_at.
     */
    override val sql: String =
        "SELECT id, collection_id, item_id, owner_type, field_id, path, is_primary, sort_index, created_by, created_at " +
            "FROM item_media " +
            "WHERE item_id = ? AND owner_type = 'folder' " +
            "ORDER BY sort_index, created_at"

    override val parameters: List<Any?> = listOf(folderId)
}
