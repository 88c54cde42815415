/*
 * Counts the items whose folder_id matches one folder, so a count above zero means the folder
 * still holds items.
 */
package com.ixvebex.collections.core.database.queries.folders

import com.ixvebex.collections.core.database.queries.SqlQuery

data class CheckFolderHasItemsSqlQuery(
    val folderId: String
) : SqlQuery() {
    override val sql: String = "SELECT COUNT(*) as count FROM collection_items WHERE folder_id = ?"
    override val parameters: List<Any?> = listOf(folderId)
}
